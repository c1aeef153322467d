/*
 * Carries the programmes XMLTVPresenter parses to the XMLTVInterface receiving them.
 */
package com.velvibex.mytvappiptv.model.callback;

import com.velvibex.mytvappiptv.model.pojo.XMLTVProgrammePojo;

import java.util.List;

/**
 * The parsed XMLTV document.
 */
public class XMLTVCallback {
    public List<XMLTVProgrammePojo> programmePojos;
}
