/*
 * Holds the fields of a canonical RIFF/WAVE header, which callers fill in before calling toBytes
 * to get the bytes placed in front of raw PCM data. toBytes writes the four-character ids as
 * single bytes and the numbers little-endian, in declaration order, for 44 bytes in total.
 */
package educate.dosmono.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {

    public final char fileID[] = {'R', 'I', 'F', 'F'};
    public int chunkSize;
    public char waveId[] = {'W', 'A', 'V', 'E'};
    public char fmtId[] = {'f', 'm', 't', ' '};
    public int subchunk1Size;
    public short audioFormat;
    public short numChannels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public char dataId[] = {'d', 'a', 't', 'a'};
    public int dataSize;

    /**
     * Nothing is computed here, so chunkSize, byteRate, blockAlign and dataSize must already match
     * the audio.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeChars(bos, fileID);
        writeInt32(bos, chunkSize);
        writeChars(bos, waveId);
        writeChars(bos, fmtId);
        writeInt32(bos, subchunk1Size);
        writeInt16(bos, audioFormat);
        writeInt16(bos, numChannels);
        writeInt32(bos, sampleRate);
        writeInt32(bos, byteRate);
        writeInt16(bos, blockAlign);
        writeInt16(bos, bitsPerSample);
        writeChars(bos, dataId);
        writeInt32(bos, dataSize);
        bos.flush();
        byte[] result = bos.toByteArray();
        bos.close();
        return result;
    }

    // java对字节的处理基本都是将单个字节转换为int 进行处理
    //int 对应c语言的 short
    private void writeInt16(ByteArrayOutputStream os, int data) throws IOException {
        // 由于java是大端模式，直接写int的前两个字节会导致实际写入的是int前两个字节对应的16进制字符串（大端） 所以这里变成小端的形式写入int的前两哥字节
        byte[] bytes = new byte[2];
        // The shifts isolate one byte each, low byte first, and only the low 16 bits of data are
        // used; for example, 0x1234 is written as 0x34, 0x12.
        bytes[1] = (byte) (data << 16 >> 24);
        bytes[0] = (byte) (data << 24 >> 24);
        os.write(bytes);
    }

    private void writeInt32(ByteArrayOutputStream os, int data) throws IOException {
        // 与writeInt16同理
        byte[] bytes = new byte[4];
        // Likewise, 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
        bytes[3] = (byte) (data >> 24);
        bytes[2] = (byte) (data << 8 >> 24);
        bytes[1] = (byte) (data << 16 >> 24);
        bytes[0] = (byte) (data << 24 >> 24);
        os.write(bytes);
    }

    private void writeChars(ByteArrayOutputStream bos, char[] id) {
        for (int i = 0; i < id.length; i++) {
            // ByteArrayOutputStream.write keeps only the low 8 bits of each char, so ids must be
            // ASCII.
            char c = id[i];
            // 直接转为int 居然可以 万恶的隐式转换
            bos.write(c);
        }
    }

}
