/*
 * Static helpers: checking an EAN-13 check digit, and drawing a ZXing barcode of any format into a
 * black-and-white Bitmap.
 */
package com.evririo.android.ireward24.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Barcode helpers for the card, coupon and registration status screens.
 */
public class BarcodeUtils {

	/**
	 * True for 13 digits whose last digit is the EAN-13 check digit of the first 12.
	 */
	public static boolean isCodeEanValid(String code) {
		// Rejects null, a wrong length or any non-digit before any character is read as a digit.
		if (code == null || !code.matches("\\d{13}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			int digit = code.charAt(i) - '0';
			// Positions 0, 2 and so on through 10 count once, and positions 1, 3 and so on through
			// 11 count three times.
			sum += (i % 2 == 0) ? digit : digit * 3;
		}
		// For 4006381333931 the weighted sum is 20 + 3 × 23 = 89, and (10 - 9) % 10 = 1 matches
		// the last digit; the outer % 10 turns a sum such as 90 into check digit 0.
		return (10 - sum % 10) % 10 == code.charAt(12) - '0';
	}

	/**
	 * Draws the code in black on white, at the size the writer gives for the requested width and
	 * height.
	 */
	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height)
			throws WriterException {
		// The matrix may come out larger than the requested size, so the bitmap takes its size
		// from the matrix; an encoding failure is thrown as WriterException.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major order: with w = 3, the cell at x = 1, y = 2 goes to index 7.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
