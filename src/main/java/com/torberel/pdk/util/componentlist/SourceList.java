/*
 * Portal component whose getPage hands the page processor a new SourceListPage.
 */
package com.torberel.pdk.util.componentlist;

import com.torberel.htmlb.page.DynPage;
import com.torberel.portal.htmlb.page.PageProcessorComponent;

public class SourceList extends PageProcessorComponent {
  public DynPage getPage() {
    return new SourceListPage();
  }
}
