package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the education server stand-in: the course catalog its curriculum, learning and risk
 * endpoints answer from. Two class languages (3 English, 0 Chinese), two course types each, two
 * textbook volumes a type and three lessons a volume; every lesson teaches two words and one
 * sentence in five sections (sidtype 1 pronunciation, 2 words, 3 sentence, 4 dialogue, 5 read).
 * Word pictures and sounds are files the server makes and serves (a solid picture, a short tone).
 */
final class CurriculumCatalog {

    static final int EN = 3, ZH = 0;
    static final int TYPES = 2, VOLUMES = 2, LESSONS = 3;

    private static final String[] EN_WORDS = {"cat", "dog", "bird", "fish", "apple", "pear", "red", "blue",
            "sun", "moon", "book", "pen", "hat", "cup", "bus", "car", "milk", "egg", "ball", "kite", "duck",
            "cake", "tree", "star"};
    /** What each English word means, for the photo word list. */
    private static final String[] EN_MEANINGS = {"猫", "狗", "鸟", "鱼", "苹果", "梨", "红色", "蓝色", "太阳", "月亮",
            "书", "钢笔", "帽子", "杯子", "公共汽车", "小汽车", "牛奶", "鸡蛋", "球", "风筝", "鸭子", "蛋糕", "树", "星星"};
    private static final String[] ZH_WORDS = {"人", "口", "手", "山", "水", "火", "日", "月", "大", "小", "上", "下",
            "田", "土", "木", "目", "耳", "足", "天", "地", "风", "雨", "花", "草"};
    private static final String[] EN_TYPES = {"Starter English", "Junior English"};
    private static final String[] ZH_TYPES = {"启蒙语文", "进阶语文"};

    private CurriculumCatalog() {
    }

    static String languageName(int lang) {
        return lang == EN ? "英语" : "语文";
    }

    static String typeName(int lang, int type) {
        return (lang == EN ? EN_TYPES : ZH_TYPES)[type - 1];
    }

    static String volumeTid(int lang, int type, int volume) {
        return "V" + lang + "-" + type + "-" + volume;
    }

    static String lessonTid(int lang, int type, int volume, int lesson) {
        return "L" + lang + "-" + type + "-" + volume + "-" + lesson;
    }

    /** {lang, type, volume, lesson} of a lesson tid, or null when it names none. */
    static int[] parseLesson(String tid) {
        int[] parts = parse(tid, "L", 4);
        return parts != null && parts[3] >= 1 && parts[3] <= LESSONS ? parts : null;
    }

    /** {lang, type, volume} of a volume tid, or null. */
    static int[] parseVolume(String tid) {
        return parse(tid, "V", 3);
    }

    private static int[] parse(String tid, String prefix, int count) {
        if (tid == null || !tid.startsWith(prefix)) return null;
        String[] parts = tid.substring(1).split("-");
        if (parts.length != count) return null;
        int[] values = new int[count];
        try {
            for (int i = 0; i < count; i++) values[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (values[0] != EN && values[0] != ZH) return null;
        if (values[1] < 1 || values[1] > TYPES || values[2] < 1 || values[2] > VOLUMES) return null;
        return values;
    }

    /** The lessons of one course type in order, across its volumes. */
    static List<String> lessons(int lang, int type) {
        List<String> list = new ArrayList<>();
        for (int v = 1; v <= VOLUMES; v++) {
            for (int l = 1; l <= LESSONS; l++) list.add(lessonTid(lang, type, v, l));
        }
        return list;
    }

    static String lessonName(String tid) {
        int[] p = parseLesson(tid);
        return p[0] == EN ? "Lesson " + p[3] : "第" + p[3] + "课";
    }

    static String volumeName(int lang, int volume) {
        return lang == EN ? "Book " + volume : "第" + volume + "册";
    }

    /** The two words a lesson teaches. */
    static String[] words(String tid) {
        int[] p = parseLesson(tid);
        String[] bank = p[0] == EN ? EN_WORDS : ZH_WORDS;
        int index = (((p[1] - 1) * VOLUMES + (p[2] - 1)) * LESSONS + (p[3] - 1)) * 2 % bank.length;
        return new String[]{bank[index], bank[(index + 1) % bank.length]};
    }

    static String sentence(String tid) {
        String[] w = words(tid);
        return parseLesson(tid)[0] == EN ? "I like the " + w[0] + "." : "我看见" + w[0] + "。";
    }

    static String passage(String tid) {
        String[] w = words(tid);
        return parseLesson(tid)[0] == EN ? "I like the " + w[0] + ". I like the " + w[1] + "."
                : "我看见" + w[0] + "。我看见" + w[1] + "。";
    }

    /** The elements of one section of a lesson (sidtype 1 to 5). */
    static JSONArray section(String tid, int sidtype, Media media) {
        String[] w = words(tid);
        boolean en = parseLesson(tid)[0] == EN;
        JSONArray list = new JSONArray();
        switch (sidtype) {
            case 1:
                for (int i = 0; i < w.length; i++) {
                    JSONObject e = element(tid, 1, 1, i, w[i], media);
                    JSONArray symbols = new JSONArray();
                    // the word in two parts, the way the pronunciation drill plays it: "c" + "at"
                    int half = Math.max(1, w[i].length() / 2);
                    String[] parts = w[i].length() > 1
                            ? new String[]{w[i].substring(0, half), w[i].substring(half)} : new String[]{w[i], w[i]};
                    for (String part : parts) {
                        JSONObject symbol = new JSONObject();
                        symbol.put("element", part);
                        symbol.put("audio", media.sound(part));
                        symbols.add(symbol);
                    }
                    e.put("elementPhoneticSymbol", symbols);
                    list.add(e);
                }
                break;
            case 2:
                for (int subtype = 2; subtype <= 5; subtype++) {
                    for (int i = 0; i < w.length; i++) {
                        JSONObject e = element(tid, 2, subtype, i, w[i], media);
                        e.put("backupPicture", media.picture(w[1 - i]));
                        list.add(e);
                    }
                }
                if (en) {
                    // fill in the blank: the sentence with the word's letters as underscores
                    String sentence = sentence(tid);
                    JSONObject e = element(tid, 2, 6, 0, sentence, media);
                    e.put("elementBlanks", sentence.replace(w[0], w[0].replaceAll(".", "_")));
                    JSONArray answers = new JSONArray();
                    answers.add(answer(w[0], 0));
                    answers.add(answer(w[1], 1));
                    e.put("elementBlanksAnswer", answers);
                    e.put("picture", media.picture(w[0]));
                    list.add(e);
                }
                break;
            case 3: {
                JSONObject e = element(tid, 3, 2, 0, sentence(tid), media);
                e.put("picture", media.picture(w[0]));
                e.put("backupPicture", media.picture(w[1]));
                list.add(e);
                break;
            }
            case 4: {
                JSONObject e = element(tid, 4, 1, 0, w[0], media);
                String question = en ? "What is this?" : "这是什么？";
                String answer = en ? "It is a " + w[0] + "." : "这是" + w[0] + "。";
                e.put("dialogue", question);
                e.put("dialogueAudio", media.sound(question));
                e.put("dialogueAnswer", answer);
                e.put("dialogueAnswerAudio", media.sound(answer));
                list.add(e);
                break;
            }
            case 5:
                list.add(element(tid, 5, 1, 0, passage(tid), media));
                break;
            default:
                break;
        }
        return list;
    }

    private static JSONObject answer(String element, int state) {
        JSONObject answer = new JSONObject();
        answer.put("element", element);
        answer.put("state", state);
        return answer;
    }

    private static JSONObject element(String tid, int sidtype, int subtype, int index, String text, Media media) {
        JSONObject e = new JSONObject();
        e.put("id", sidtype * 100 + subtype * 10 + index);
        e.put("sid", sid(tid, sidtype, subtype, index));
        e.put("sidtype", sidtype);
        e.put("subtype", subtype);
        e.put("element", text);
        e.put("name", text);
        e.put("audio", media.sound(text));
        e.put("picture", media.picture(text));
        e.put("score", 70);
        e.put("classtid", tid);
        return e;
    }

    static String sid(String tid, int sidtype, int subtype, int index) {
        return tid + "/" + sidtype + "/" + subtype + "/" + index;
    }

    /** The lesson tid of an element sid. */
    static String lessonOfSid(String sid) {
        return sid == null || sid.indexOf('/') < 0 ? null : sid.substring(0, sid.indexOf('/'));
    }

    /** The text an element sid stands for. */
    static String textOfSid(String sid) {
        String tid = lessonOfSid(sid);
        if (parseLesson(tid) == null) return null;
        String[] p = sid.split("/");
        int sidtype = Integer.parseInt(p[1]), subtype = Integer.parseInt(p[2]), index = Integer.parseInt(p[3]);
        if (sidtype == 3 || (sidtype == 2 && subtype == 6)) return sentence(tid);
        if (sidtype == 5) return passage(tid);
        return words(tid)[index];
    }

    /** The meaning of a lesson word: Chinese for an English word, the word itself for Chinese. */
    static String meaning(String word) {
        for (int i = 0; i < EN_WORDS.length; i++) {
            if (EN_WORDS[i].equalsIgnoreCase(word)) return EN_MEANINGS[i];
        }
        return word;
    }

    /** Every lesson word of a class language, with the lesson that teaches it. */
    static List<String[]> allWords(int lang) {
        List<String[]> list = new ArrayList<>();
        for (int t = 1; t <= TYPES; t++) {
            for (String tid : lessons(lang, t)) {
                String[] w = words(tid);
                for (int i = 0; i < w.length; i++) list.add(new String[]{w[i], tid, sid(tid, 2, 2, i)});
            }
        }
        return list;
    }

    /** Makes and serves the pictures and sounds of the catalog. */
    static final class Media {
        private final ServerState state;

        Media(ServerState state) {
            this.state = state;
        }

        String picture(String text) {
            return url("pic:" + text, text.hashCode(), true);
        }

        String sound(String text) {
            return url("snd:" + text, text.hashCode(), false);
        }

        private String url(String key, int seed, boolean picture) {
            String path = state.get("curriculum.media." + key);
            if (path == null) {
                path = state.putFile(picture ? "word.png" : "word.wav", picture ? png(seed) : wav(seed));
                state.put("curriculum.media." + key, path);
            }
            return System.getProperty(EducationServer.SETTING, "") + path;
        }
    }

    /** A 64x64 picture of one colour that the text picks. */
    static byte[] png(int seed) {
        int size = 64;
        byte[] rgb = {(byte) (64 + (seed & 0x7f)), (byte) (64 + ((seed >> 8) & 0x7f)), (byte) (64 + ((seed >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.write(rgb, 0, 3);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A 0.4 s 16 kHz tone whose pitch the text picks. */
    static byte[] wav(int seed) {
        int rate = 16000, samples = rate * 2 / 5;
        double freq = 300 + Math.abs(seed % 500);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeLe(out, 36 + samples * 2, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        for (char c : "data".toCharArray()) out.write(c);
        writeLe(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) (8000 * Math.sin(2 * Math.PI * freq * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >>> (8 * i));
    }
}
