/*
 * XMLTVPresenter calls atStart before the download, then either epgXMLTV or both failure methods,
 * then onFinish.
 */
package com.velvibex.mytvappiptv.view.interfaces;

import com.velvibex.mytvappiptv.model.callback.XMLTVCallback;

/**
 * Receives the results of XMLTVPresenter's guide download.
 */
public interface XMLTVInterface {

    void atStart();

    void onFinish();

    void onFailed(String errorMessage);

    void epgXMLTV(XMLTVCallback xmlTVCallback);

    void epgXMLTVUpdateFailed(String epg_status);
}
