/*
 * Checks whether external storage is mounted and handles UTF-8 text files. ReadFile returns a
 * file's lines. Write and AppendWrite both go through one private writer, which makes the folder
 * and then truncates or extends name + ".txt".
 */
package com.obvania.location.Utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	// 是否存在SD卡
	public static boolean isExistSDCard()
	{
		// Only the exact mounted state counts. Read-only mounted and every other state give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Reads the file's lines; null when there is no such file.
	 */
	public static List<String> ReadFile(String path) throws Exception
	{
		File file = new File(path);
		// isFile is false for a directory as well as for a missing path, and both give null rather
		// than an empty list. Callers must tell null apart from an empty file.
		if (!file.isFile())
			return null;
		List<String> list = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
				list.add(line);
		}
		finally
		{
			// Closing in finally releases the handle even when readLine throws, and the exception
			// still reaches the caller.
			reader.close();
		}
		return list;
	}
	
	// 文件夹存在或创建成功时返回true
	public static boolean IsExistOrCreateFolder(String path)
	{
		File folder = new File(path);
		// An existing folder is accepted without calling mkdirs. mkdirs also creates missing
		// parents, and a path that names a plain file gives false.
		return folder.isDirectory() || folder.mkdirs();
	}
	
	/**
	 * Overwrites folder + name + ".txt", making the folder first.
	 */
	public static void Write(String content, String name, String folder) throws Exception
	{
		Write(content, name, folder, false);
	}
	
	/**
	 * Appends to folder + name + ".txt", making the folder first.
	 */
	public static void AppendWrite(String content, String name, String folder) throws Exception
	{
		Write(content, name, folder, true);
	}
	
	private static void Write(String content, String name, String folder, boolean append) throws Exception
	{
		// The result is ignored. If the folder cannot be made, the FileOutputStream below throws
		// instead.
		IsExistOrCreateFolder(folder);
		// The append flag chooses between truncating and extending the file. ".txt" is added here,
		// so callers pass the name without an extension.
		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name + ".txt"), append), StandardCharsets.UTF_8);
		try
		{
			writer.write(content);
		}
		finally
		{
			writer.close();
		}
	}
}
