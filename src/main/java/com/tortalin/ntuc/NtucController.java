package com.tortalin.ntuc;

import android.content.Context;

/**
 * Contract every screen controller meets: show data, refresh by id, go home, give context.
 */
public abstract class NtucController {

  public abstract void showContent(String data);

  public abstract void goHomepage();

  /**
   * Refresh the content , content id means for different content(e.g. for link)
   * 
   * @param contentID
   */
  public abstract void Refresh(String contentID);

  public abstract Context getContext();
}
