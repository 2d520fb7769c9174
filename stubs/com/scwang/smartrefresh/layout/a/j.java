package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.d.c;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh, not served),
 * under the names its callers write. See SmartRefreshLayout for what each member does.
 */
public interface j {

    j a(c listener);

    j b(c listener);

    j a(boolean enableLoadMore);

    j b(boolean enableRefresh);

    j g();

    j o();

    j h(boolean success);

    j c(int delayed, boolean success);

    j n();

    j m();

    boolean j();

    j j(boolean enable);

    j k(boolean enable);

    j l(boolean enable);

    j i(boolean enable);

    j i(int duration);
}
