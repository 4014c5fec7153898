/*
 * Stores a list of TagDataBean items as XML in a caller-named file in the aldaria folder on
 * external storage, using the same notes and note layout as NoteXmlHelper but with only a content
 * child per note. saveTags writes the list and readTags parses it back. Each of them creates the
 * folder and file when absent.
 */
package com.aldaria.app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.aldaria.c6.bean.TagDataBean;
import com.aldaria.library.base.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TagXmlHelper {

	/**
	 * Parse or I/O exceptions are logged and swallowed, returning whatever tags were read so far;
	 * fileName is appended to the folder path as is.
	 */
	public static List<TagDataBean> readTags(Context context, String fileName) {
		List<TagDataBean> notes = new ArrayList<TagDataBean>();
		 String path = Environment.getExternalStorageDirectory() + "/aldaria/";
		File destDir = new File(path);
		FileInputStream fis = null;
		
		try {
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			File file = new File(path+fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			fis = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); // 获得pull解析器对象
			parser.setInput(fis, "utf-8"); // 指定要解析的数据
			int eventType = parser.getEventType(); // 获得事件类型
			TagDataBean currentNote = null;
			String id = null;
			String title = null;
			String content = null;
			String type = null;
			int i = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only the bean created at a note end tag is kept, and content carries over from
				// the previous note when a note has no content element. title and type stay null
				// here and are only logged.
				currentNote = new TagDataBean();
				String tagName = parser.getName(); // 获得当前节点的名称
				switch (eventType) {

				case XmlPullParser.START_TAG:
					if (!"notes".equals(tagName)) {
						if ("note".equals(tagName)) {
							id = parser.getAttributeValue(null, "id");
						}else if ("content".equals(tagName)) {
							content = parser.nextText();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if ("note".equals(tagName)) {
						currentNote.setContent(content);
						notes.add(currentNote);
						L.d("--id---" + id);
						L.d("--title---" + title);
						L.d("--content---" + content);
						L.d("--type---" + type);
					}
					break;
				}
				eventType = parser.next(); // 开始下一个节点
				i++;
			}
		} catch (Exception e) {
			L.d("--Service", e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return notes;
	}

	/**
	 * Truncates and rewrites the whole file; ids are list positions from 0, a null content becomes
	 * a single space, and exceptions reach the caller.
	 */
	public static void saveTags(Context context, String fileName, List<TagDataBean> notes) throws IOException {
		L.d("--保存长度"+notes.size());
		String path = Environment.getExternalStorageDirectory()  + "/aldaria/";
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		
		File file = new File(path+fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		
		FileOutputStream fos = new FileOutputStream(file);
		XmlSerializer xmlSerializer = Xml.newSerializer(); // 得到序列化器(生产器)对象
		xmlSerializer.setOutput(fos, "utf-8"); // 把数据和文件关联到一起
		xmlSerializer.startDocument("utf-8", true); // 生成xml头（底层生成 ）

		xmlSerializer.startTag(null, "notes");
		for (int i = 0; i < notes.size(); i++) {
			xmlSerializer.startTag(null, "note");

			xmlSerializer.attribute(null, "id",
					String.valueOf(i));

			xmlSerializer.startTag(null, "content");
			if (notes.get(i).getContent() != null) {
				xmlSerializer.text((notes.get(i).getContent()));
			} else {
				xmlSerializer.text(" ");
			}

			xmlSerializer.endTag(null, "content");

			xmlSerializer.endTag(null, "note");

		}
		xmlSerializer.endTag(null, "notes");
		xmlSerializer.endDocument();
		fos.close();
	}

}
