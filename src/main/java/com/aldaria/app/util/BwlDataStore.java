/*
 * Keeps a list of note beans in one XML file, aldaria/mBwlData.xml under external storage.
 * saveBwlData rewrites the whole file as a notes element holding one note element per bean, each
 * with title, content and issync children. loadBwlData walks the same tags with a pull parser and
 * rebuilds the beans in file order. The bean's type value round-trips through the issync element.
 * The id attribute is only the list position at save time, so a load logs it but does not store it
 * in the bean.
 */
package com.aldaria.app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.aldaria.c6.bean.BwlDataBean;
import com.aldaria.library.base.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class BwlDataStore {

    /**
     * @param context 上下文
     * @param list    要保存的备忘录数据
     * @throws IOException io异常
     */
    public static void saveBwlData(Context context, List<BwlDataBean> list) throws IOException {

        L.d("--保存长度" + list.size());
        String path = Environment.getExternalStorageDirectory() + "/aldaria/";
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        File f = new File(path + "mBwlData.xml");
        if (!f.exists()) f.createNewFile();
        // Opening a FileOutputStream on an existing file truncates it, so each save replaces all
        // earlier notes instead of appending to them.
        FileOutputStream fos = new FileOutputStream(f);
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "utf-8");
        //2. 开始写document
        serializer.startDocument("utf-8", true);
        serializer.startTag(null, "notes");
        for (int i = 0; i < list.size(); i++) {
            serializer.startTag(null, "note");
            serializer.attribute(null, "id", String.valueOf(i));
            serializer.startTag(null, "title");
            serializer.text(list.get(i).getTitle());
            serializer.endTag(null, "title");
            serializer.startTag(null, "content");
            // A null content is written as a single space, so after a reload that note's content
            // is " " rather than null.
            if (list.get(i).getContent() != null) {
                serializer.text(list.get(i).getContent());
            } else {
                serializer.text(" ");
            }
            serializer.endTag(null, "content");

            serializer.startTag(null, "issync");
            serializer.text(list.get(i).getType());
            serializer.endTag(null, "issync");

            serializer.endTag(null, "note");
        }
        serializer.endTag(null, "notes");
        serializer.endDocument();
        fos.close();
    }

    // 读取备忘录数据，文件不存在时先创建
    public static List<BwlDataBean> loadBwlData(Context context) {
        // Collects each note as its closing tag is reached; if parsing throws, the catch below
        // still lets the method return the notes gathered so far.
        List<BwlDataBean> list = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory() + "/aldaria/";
        FileInputStream fis = null;
        try {
            File file = new File(path);
            if (!file.exists()) file.mkdirs();
            File f = new File(path + "mBwlData.xml");
            // A missing file is created empty before reading, so a first load does not fail on a
            // missing file; any exception the parser throws on the empty input is caught below.
            if (!f.exists()) f.createNewFile();
            fis = new FileInputStream(f);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, "utf-8");
            String id = null;
            String title = null;
            String content = null;
            String issync = null;
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                BwlDataBean bean = new BwlDataBean();
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("notes".equals(name)) {

                        } else if ("note".equals(name)) {
                            id = xmlPullParser.getAttributeValue(null, "id");
                        } else if ("title".equals(name)) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag, so the next() call at the bottom of the loop
                            // moves past it.
                            title = xmlPullParser.nextText();
                        } else if ("content".equals(name)) {
                            content = xmlPullParser.nextText();
                        } else if ("issync".equals(name)) {
                            issync = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A bean is added only at the closing note tag, using the title, content
                        // and issync values captured from that note's child elements.
                        if ("note".equals(name)) {
                            bean.setTitle(title);
                            bean.setContent(content);
                            bean.setType(issync);
                            list.add(bean);
                            L.d("--id---" + id);
                            L.d("--title---" + title);
                            L.d("--content---" + content);
                            L.d("--type---" + issync);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally so it is released whether parsing succeeded or
                // threw.
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
