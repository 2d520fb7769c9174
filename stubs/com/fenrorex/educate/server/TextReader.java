package com.fenrorex.educate.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the picture text stand-in ({@link SceneOcrServer}): reads the lines of text drawn in a
 * picture, dark on a light ground, in the machine's sans-serif bold face, lower-case letters and
 * digits, not touching. Each glyph (a run of inked columns in a line) is matched by its shape and
 * proportions against that face's own glyphs; a gap wider than half the glyphs' middle width is a space.
 */
final class TextReader {

    private static final String GLYPHS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /** The grid a glyph's box is measured on. */
    private static final int COLUMNS = 8, ROWS = 12;
    private static final double[][] SHAPES = new double[GLYPHS.length()][];

    static {
        for (int i = 0; i < GLYPHS.length(); i++) {
            BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 160, 160);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
            g.drawString(GLYPHS.substring(i, i + 1), 30, 120);
            g.dispose();
            boolean[][] ink = ink(image);
            SHAPES[i] = shape(ink, 0, 160, 0, 160);
        }
    }

    private TextReader() {
    }

    static List<String> read(byte[] picture) {
        List<String> lines = new ArrayList<>();
        BufferedImage image = null;
        try {
            image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException ignored) {
        }
        if (image == null) return lines;
        boolean[][] ink = ink(image);
        int height = image.getHeight(), width = image.getWidth();
        // lines: runs of inked rows; a short gap (the dot of an i) stays within its line
        List<int[]> rows = runs(height, y -> any(ink, y, y + 1, 0, width));
        for (int k = rows.size() - 1; k > 0; k--) {
            int[] a = rows.get(k - 1), b = rows.get(k);
            if (b[0] - a[1] < Math.max(a[1] - a[0], b[1] - b[0]) / 3) {
                a[1] = b[1];
                rows.remove(k);
            }
        }
        for (int[] row : rows) {
            List<int[]> columns = runs(width, x -> any(ink, row[0], row[1], x, x + 1));
            int[] widths = new int[columns.size()];
            for (int k = 0; k < widths.length; k++) widths[k] = columns.get(k)[1] - columns.get(k)[0];
            java.util.Arrays.sort(widths);
            StringBuilder line = new StringBuilder();
            int end = -1;
            for (int[] column : columns) {
                if (end >= 0 && column[0] - end > widths[widths.length / 2] / 2) line.append(' ');
                end = column[1];
                line.append(match(shape(ink, column[0], column[1], row[0], row[1])));
            }
            if (line.length() > 0) lines.add(line.toString());
        }
        return lines;
    }

    private static char match(double[] shape) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < SHAPES.length; i++) {
            double distance = 0;
            for (int k = 0; k < shape.length; k++) distance += Math.abs(shape[k] - SHAPES[i][k]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return GLYPHS.charAt(best);
    }

    /** The inked share of each cell of the glyph's tight box, then its proportions (width to height). */
    private static double[] shape(boolean[][] ink, int left, int right, int top, int bottom) {
        while (left < right && !any(ink, top, bottom, left, left + 1)) left++;
        while (right > left && !any(ink, top, bottom, right - 1, right)) right--;
        while (top < bottom && !any(ink, top, top + 1, left, right)) top++;
        while (bottom > top && !any(ink, bottom - 1, bottom, left, right)) bottom--;
        double[] shape = new double[COLUMNS * ROWS + 1];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                int x0 = left + c * (right - left) / COLUMNS, x1 = Math.max(x0 + 1, left + (c + 1) * (right - left) / COLUMNS);
                int y0 = top + r * (bottom - top) / ROWS, y1 = Math.max(y0 + 1, top + (r + 1) * (bottom - top) / ROWS);
                int count = 0;
                for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (ink[y][x]) count++;
                shape[r * COLUMNS + c] = count / (double) ((x1 - x0) * (y1 - y0));
            }
        }
        shape[COLUMNS * ROWS] = 8.0 * (right - left) / Math.max(1, bottom - top);
        return shape;
    }

    private static boolean[][] ink(BufferedImage image) {
        boolean[][] ink = new boolean[image.getHeight()][image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                ink[y][x] = ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000 < 128;
            }
        }
        return ink;
    }

    private static boolean any(boolean[][] ink, int top, int bottom, int left, int right) {
        for (int y = top; y < bottom; y++) for (int x = left; x < right; x++) if (ink[y][x]) return true;
        return false;
    }

    /** The runs [from, to) of indexes below size where the test holds. */
    private static List<int[]> runs(int size, java.util.function.IntPredicate inked) {
        List<int[]> runs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!inked.test(i)) continue;
            int from = i;
            while (i < size && inked.test(i)) i++;
            runs.add(new int[]{from, i});
        }
        return runs;
    }
}
