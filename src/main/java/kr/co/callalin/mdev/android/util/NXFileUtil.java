package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NXFileUtil {
	private NXFileUtil() { }

	/**
	 * file:// URI는 그 파일을, content:// URI는 캐시 폴더에 복사한 파일을 돌려준다. 읽지 못하면 null.
	 */
	public static File uriToFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
		File file = new File(context.getCacheDir(), name);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			in.close();
			out.close();
			return file;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * 파일 내용을 Base64 문자열로 돌려준다. 읽지 못하면 null.
	 */
	public static String fileToString(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * in을 끝까지 읽어 out에 쓴다. 두 스트림 모두 닫지 않는다.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
