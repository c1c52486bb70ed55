/*
 * Declares the page actions a web page host offers: close, reload, and changing its title bar,
 * toolbar and back control.
 */
package com.sq.webview.view;

public interface JSPageOperation {
    void close();
    void refresh();
    void refreshTitleBar(boolean center);
    void refreshToolBar(boolean refresh);
    void invalidateBack(boolean show);
}
