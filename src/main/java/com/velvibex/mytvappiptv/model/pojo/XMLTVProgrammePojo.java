/*
 * Plain holder that XMLTVPresenter fills and that addEPG writes to epg.
 */
package com.velvibex.mytvappiptv.model.pojo;

/**
 * One XMLTV programme.
 */
public class XMLTVProgrammePojo {
    public String channel;
    public String start;
    public String stop;
    public String title;
}
