/*
 * Encrypts and decrypts byte arrays with the 16-round TEA block cipher, chaining 8-byte blocks so
 * that each ciphertext block depends on the ones before it. encrypt frames the payload with a
 * length-tagged random header, two random bytes and seven zero bytes, then chains the blocks
 * through flushBlock. decrypt deciphers the first block to learn the header length, walks the
 * blocks through readNextBlock and rejects input whose trailing bytes are not zero. Both
 * directions keep their progress in instance fields that each call resets, so one instance serves
 * one call at a time.
 */
package com.tencent.viruskiller.scan;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {

	/**
	 * During encryption this holds zeros for the first block and afterwards the previous block's
	 * bytes before enciphering; during decryption it holds the running deciphered block.
	 */
	private byte[] iv;

	private byte[] output;

	private Random random;

	private byte[] key;

	/**
	 * Cursor inside the current 8-byte block; it reaches 8 when a block is full or used up.
	 */
	private int pos;

	private byte[] workBlock;

	private boolean firstBlock = true;

	private int padding;

	/**
	 * Offset of the previous ciphertext block, which is XORed into the next block.
	 */
	private int prevPos;

	/**
	 * Write offset into output while encrypting, and read offset into the ciphertext while
	 * decrypting.
	 */
	private int outPos;

	private int inPos;

	/**
	 * Reads at most four bytes big-endian as an unsigned value. For example, bytes 0x01, 0x02 with
	 * length 2 give 0x0102 = 258, and a length over 4 still reads four bytes.
	 */
	static public long readUInt(byte[] data, int offset, int length) {
		long result = 0;

		for (int i = offset, num = length > 4 ? offset + 4 : offset + length; i < num;) {
			result = result << 8 | data[i++] & 0xFF;
		}

		return result & 0xFFFFFFFFL;
	}

	public TeaCipher() {
		random = new SecureRandom();
	}

	private byte[] decryptCore(byte[] src, int offset, int length, byte[] key) {

		prevPos = 0;// block偏移
		outPos = 0;
		this.key = key;
		byte[] workBlock = new byte[offset + 8]; // 仅一个block长度大小

		// Output from encrypt is always the input length plus 10 framing bytes plus padding, a
		// multiple of 8 and at least 16, so other lengths are refused before any work.
		if (length % 8 != 0 || length < 16) {
			return null;
		}

		iv = decipherBlockAt(src, offset);
		// The low three bits of the first byte give the count of random header bytes. Subtracting
		// that count and the 10 framing bytes gives the payload length, so 16 bytes with a count
		// of 1 yield 5.
		pos = iv[0] & 7;
		int outputLength = length - pos - 10;
		if (outputLength < 0) {
			return null;
		}
		// 初始化workBlock
		for (int j = offset; j < workBlock.length; ++j) {
			workBlock[j] = 0;
		}
		output = new byte[outputLength]; // 默认全为0
		prevPos = 0; // block偏移
		outPos = 8;
		inPos = 8;
		++pos;
		padding = 1;
		// Skips the two random bytes that follow the header, loading the next block whenever pos
		// reaches 8.
		while (padding <= 2) {
			if (pos < 8) {
				++pos;
				++padding;
			}
			if (pos == 8) {
				if (!readNextBlock(src, offset, length)) {
					return null;
				}
				workBlock = src;
			}
		}
		// Each payload byte is the running deciphered block XORed with the previous ciphertext
		// block at the same position.
		for (int i = 0; outputLength != 0;) {
			if (pos < 8) {
				output[i] = (byte) (workBlock[prevPos + offset + pos] ^ iv[pos]);
				++i;
				--outputLength;
				++pos;
			}
			if (pos == 8) {
				prevPos = outPos - 8;
				if (!readNextBlock(src, offset, length)) {
					return null;
				}
				workBlock = src;
			}
		}
		padding = 1;
		// The seven trailing framing bytes must decode to zero; any other value means the key or
		// the input does not match, and null is returned.
		while (padding < 8) {
			if (pos < 8) {
				if ((workBlock[prevPos + offset + pos] ^ iv[pos]) != 0) {
					return null;
				}
				++pos;
			}
			if (pos == 8) {
				prevPos = outPos;
				if (!readNextBlock(src, offset, length)) {
					return null;
				}
				workBlock = src;
			}
			++padding;
		}
		return output;
	}

	/**
	 * 解密tea报文
	 * @param src 创建输入长度的空间
	 * @param key 密钥
	 * @return 解密报文内容， null表示出错
	 * 
	 */
	public byte[] decrypt(byte[] src, byte[] key) {
		return decryptCore(src, 0, src.length, key);
	}

	private byte[] encryptCore(byte[] src, int offset, int length, byte[] key) {
		workBlock = new byte[8];
		iv = new byte[8];
		pos = 1;
		padding = 0;

		prevPos = 0;
		outPos = 0;
		this.key = key;
		firstBlock = true;
		// pos becomes the count of random header bytes that pads the total to a multiple of 8. For
		// a 5-byte input, (5 + 10) % 8 = 7, giving 1 random byte and a 16-byte output.
		pos = (length + 10) % 8;
		if (pos != 0) {
			pos = 8 - pos;
		}
		output = new byte[length + pos + 10];
		// The first byte keeps five random high bits and stores the header count in the low three,
		// which decrypt reads back.
		workBlock[0] = (byte) (nextRandom() & 0xF8 | pos);

		for (int i = 1; i <= pos; ++i) {
			workBlock[i] = (byte) (nextRandom() & 0xff);
		}
		++pos;
		for (int i = 0; i < 8; ++i) {
			iv[i] = 0;
		}
		padding = 1;
		while (padding <= 2) {
			if (pos < 8) {
				workBlock[pos++] = (byte) (nextRandom() & 0xff);
				++padding;
			}
			if (pos == 8) {
				flushBlock();
			}
		}

		while (length > 0) {
			if (pos < 8) {
				workBlock[pos++] = src[offset++];
				--length;
			}
			if (pos == 8) {
				flushBlock();
			}
		}

		padding = 1;
		// Seven zero bytes close the frame, and the sizing above makes the last of them complete
		// the final block exactly.
		while (padding <= 7) {
			if (pos < 8) {
				workBlock[pos++] = 0;
				++padding;
			}
			if (pos == 8) {
				flushBlock();
			}
		}

		return output;
	}

	/**
	 * 加密tea报文
	 * @param src 必须创建输入长度的空间
	 * @param key 密钥
	 * @return 加密报文内容， null表示出错
	 */
	public byte[] encrypt(byte[] src, byte[] key) {
		return encryptCore(src, 0, src.length, key);
	}

	/**
	 * Treats the first 8 bytes as two big-endian 32-bit words and the 16-byte key as four words.
	 * Each step is masked to 32 bits because the arithmetic runs in long.
	 */
	private byte[] encipherBlock(byte[] y) {
		byte yVal[] = null;
		try {
			long y_val = readUInt(y, 0, 4);
			long z_val = readUInt(y, 4, 4);
			long a_val = readUInt(key, 0, 4);
			long b_val = readUInt(key, 4, 4);
			long c_val = readUInt(key, 8, 4);
			long d_val = readUInt(key, 12, 4);
			long sum = 0;
			long delta = 0x9e3779b9;
			for (int n = 16; n-- > 0;) {
				sum = sum + delta & 0xffffffffL;
				y_val = y_val + ((z_val << 4) + a_val ^ z_val + sum ^ (z_val >>> 5)
						+ b_val) & 0xffffffffL;
				z_val = z_val + ((y_val << 4) + c_val ^ y_val + sum ^ (y_val >>> 5)
						+ d_val) & 0xffffffffL;
			}

			// DataOutputStream writes big-endian, which matches how readUInt read the words.
			ByteArrayOutputStream byteWriter = new ByteArrayOutputStream(8);
			DataOutputStream dataOut = new DataOutputStream(byteWriter);
			dataOut.writeInt((int) y_val);
			dataOut.writeInt((int) z_val);
			dataOut.close();
			yVal = byteWriter.toByteArray();

		} catch (IOException ex) {
			yVal = null;
		}

		return yVal;
	}

	/**
	 * Reverses encipherBlock: the rounds run backwards, with sum starting at its final encryption
	 * value and delta subtracted each round.
	 */
	private byte[] decipherBlockAt(byte[] input, int offset) {
		byte[] result = null;
		try {
			long y_val = readUInt(input, offset, 4);
			long z_val = readUInt(input, offset + 4, 4);
			long a_val = readUInt(key, 0, 4);
			long b_val = readUInt(key, 4, 4);
			long c_val = readUInt(key, 8, 4);
			long d_val = readUInt(key, 12, 4);
			// 16 轮后的 sum
			long sum = 0xE3779B90L;
			long delta = 0x9e3779b9;
			for (int n = 16; n-- > 0;) {
				z_val = z_val - ((y_val << 4) + c_val ^ y_val + sum ^ (y_val >>> 5) + d_val) & 0xffffffffL;
				y_val = y_val - ((z_val << 4) + a_val ^ z_val + sum ^ (z_val >>> 5) + b_val) & 0xffffffffL;
				sum = sum - delta & 0xffffffffL;
			}

			ByteArrayOutputStream byteWriter = new ByteArrayOutputStream(8);
			DataOutputStream dataOut = new DataOutputStream(byteWriter);
			dataOut.writeInt((int) y_val);
			dataOut.writeInt((int) z_val);
			dataOut.close();
			result = byteWriter.toByteArray();

		} catch (IOException ex) {

		}

		return result;
	}

	private byte[] decipherBlock(byte[] y) {
		return decipherBlockAt(y, 0);
	}

	/**
	 * Finishes one block. The block is XORed with the previous ciphertext block, or with the zero
	 * iv for the first block, then enciphered, and the result is XORed with iv. The block's bytes
	 * before enciphering are then saved into iv, and outPos advances by 8.
	 */
	private void flushBlock() {
		pos = 0;
		while (pos < 8) {
			if (firstBlock) {
				workBlock[pos] ^= iv[pos];
			} else {
				workBlock[pos] ^= output[prevPos + pos];
			}

			++pos;
		}

		System.arraycopy(encipherBlock(workBlock), 0, output, outPos, 8);
		pos = 0;
		while (pos < 8) {
			output[outPos + pos] ^= iv[pos];
			++pos;
		}
		System.arraycopy(workBlock, 0, iv, 0, 8);
		prevPos = outPos;
		outPos += 8;
		pos = 0;
		firstBlock = false;
	}

	/**
	 * XORs the next 8 ciphertext bytes into the running block and deciphers it. When fewer than 8
	 * bytes remain, it returns true without deciphering; it returns false only when deciphering
	 * fails.
	 */
	private boolean readNextBlock(byte src[], int offset, int length) {
		pos = 0;
		while (pos < 8) {
			if (inPos + pos < length) {
				iv[pos] ^= src[outPos + offset + pos];
				++pos;
			} else {
				return true;
			}
		}
		iv = decipherBlock(iv);
		if (iv != null) {
			inPos += 8;
			outPos += 8;
			pos = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws from the SecureRandom made in the constructor, and callers mask the result to the bits
	 * they need.
	 */
	private int nextRandom() {
		return random.nextInt();
	}
}
