package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener: a(layout) runs when the list is pulled
 * down far enough, or on an automatic refresh.
 */
public interface c {

    void a(j refreshLayout);
}
