/*
 * Writes one raw PCM file out as a WAV file. It fills a 44-byte header for 16-bit mono at the
 * given sample rate, sizing it from the PCM file's length. It writes that header at the start of
 * the target file and then copies the PCM bytes after it. The result is true only when the header
 * builds to exactly 44 bytes and the whole copy succeeds; I/O errors are logged and turn into
 * false.
 */
package educate.dosmono.common.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class AudioMerger {

    // 合并录制文件
    // 加入wav文件头
    public static boolean mergePcmFilesToWavFile(File pcmFile, String toWavFilePath, int sampleRateInHz) {
        LogUtils.i("mergePCMFilesToWAVFile  start.....  ");
        int totalAudioLen = 0;

        if (pcmFile != null)
            totalAudioLen += pcmFile.length();

        //填入参数，这里用的是16位单声道
        WavHeader header = new WavHeader();
        //长度字段 = 内容的大小（PCMSize) + 头部字段的大小(不包括前8字节的结构前2字节的 tag+ 后4字节的长度)
        header.chunkSize = totalAudioLen + (44 - 8);
        header.subchunk1Size = 16;
        header.bitsPerSample = 16;
        header.numChannels = 1;
        header.audioFormat = 1;// for PCM format
        header.sampleRate = sampleRateInHz;
        // Bytes per sample frame are 1 channel times 16 bits over 8, which is 2, so at 16000 Hz
        // byteRate comes to 32000.
        header.blockAlign = (short) (header.numChannels * header.bitsPerSample / 8);
        header.byteRate = header.blockAlign * header.sampleRate;
        header.dataSize = totalAudioLen;

        byte[] h;
        try {
            h = header.toBytes();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return false;
        }

        if (h.length != 44) // WAV标准，头部应该是44字节,如果不是44个字节则不进行转换文件
            return false;

        File wavFile = new File(toWavFilePath);

        // Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so bytes
        // of a longer old file would remain past the new data.
        if (wavFile.exists())
            wavFile.delete();

        byte[] buffer = new byte[4096];

        RandomAccessFile rfile = null;
        InputStream inputStream = null;
        try {
            rfile = new RandomAccessFile(wavFile, "rw");

            //先将wav文件头信息写入，再将音频数据写入;
            rfile.write(h, 0, h.length);

            inputStream = new BufferedInputStream(new FileInputStream(pcmFile));
            int temp = 0;
            while ((temp = inputStream.read(buffer)) != -1) {
                rfile.write(buffer, 0, temp);
            }

            inputStream.close();
            rfile.close();

        } catch (FileNotFoundException e) {
            LogUtils.e(e.getMessage());
            return false;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return false;
        } finally {
            // The finally closes whatever was opened when an exception skipped the explicit closes
            // above.
            closeQuietly(inputStream);
            closeQuietly(rfile);
        }
        LogUtils.i("mergePCMFilesToWAVFile  success!  " + toWavFilePath);
        return true;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

}
