/*
 * Runs the guide download for an XMLTVInterface. epgXMLTV calls atStart, then an AsyncTask fetches
 * xmltv.php through Utils.openServer and pull-parses it in the background. onPostExecute, on the
 * main thread, delivers either the programme list or, for any exception, both failure callbacks,
 * and in every case ends with onFinish. The background step returns Object so one value can be
 * either the callback or the exception.
 */
package com.velvibex.mytvappiptv.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.velvibex.mytvappiptv.miscelleneious.common.Utils;
import com.velvibex.mytvappiptv.model.callback.XMLTVCallback;
import com.velvibex.mytvappiptv.model.pojo.XMLTVProgrammePojo;
import com.velvibex.mytvappiptv.view.interfaces.XMLTVInterface;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Downloads and parses the user's XMLTV guide off the main thread and hands the result to the
 * XMLTVInterface on the main thread.
 */
public class XMLTVPresenter {

    private XMLTVInterface xmltvInterface;
    private Context context;

    public XMLTVPresenter(XMLTVInterface xmltvInterface, Context context) {
        this.xmltvInterface = xmltvInterface;
        this.context = context;
    }

    public void epgXMLTV(final String userName, final String userPassword) {
        xmltvInterface.atStart();
        new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                // try-with-resources closes the server stream whether parsing ends normally or
                // throws.
                try (InputStream in = Utils.openServer(context, "xmltv.php", userName, userPassword, "")) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    XMLTVCallback xmlTVCallback = new XMLTVCallback();
                    xmlTVCallback.programmePojos = new ArrayList<>();
                    XMLTVProgrammePojo programme = null;
                    // Only start tags are acted on. Each programme tag opens a new holder, filled
                    // from its start, stop and channel attributes and added to the list at once. A
                    // title tag sets the title of the most recent programme, so a title seen
                    // before any programme is skipped, and a second title inside one programme
                    // overwrites the first.
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if (parser.getName().equals("programme")) {
                            programme = new XMLTVProgrammePojo();
                            programme.start = parser.getAttributeValue(null, "start");
                            programme.stop = parser.getAttributeValue(null, "stop");
                            programme.channel = parser.getAttributeValue(null, "channel");
                            xmlTVCallback.programmePojos.add(programme);
                        } else if (parser.getName().equals("title") && programme != null) {
                            programme.title = parser.nextText();
                        }
                    }
                    return xmlTVCallback;
                } catch (Exception e) {
                    // Network, I/O and parse errors all come back as the exception itself;
                    // onPostExecute tells them apart from a result by type.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof XMLTVCallback) {
                    xmltvInterface.epgXMLTV((XMLTVCallback) result);
                } else {
                    xmltvInterface.epgXMLTVUpdateFailed("Failed");
                    xmltvInterface.onFailed(((Exception) result).getMessage());
                }
                xmltvInterface.onFinish();
            }
        }.execute();
    }
}
