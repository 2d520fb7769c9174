package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener: a(layout) refreshes, b(layout)
 * loads the next page when the list is scrolled to its end.
 */
public interface d extends c {

    void b(j refreshLayout);
}
