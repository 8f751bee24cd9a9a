/*
 * Portal component whose getPage hands the page processor a new ComponentListPage.
 */
package com.torberel.pdk.util.componentlist;

import com.torberel.htmlb.page.DynPage;
import com.torberel.portal.htmlb.page.PageProcessorComponent;

public class ComponentList extends PageProcessorComponent {
  public DynPage getPage() {
    return new ComponentListPage();
  }
}
