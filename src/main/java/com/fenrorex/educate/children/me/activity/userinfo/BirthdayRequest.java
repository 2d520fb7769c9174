/*
 * Deprecated PostPresenter subclass whose only method, save, has an empty body.
 */
package com.fenrorex.educate.children.me.activity.userinfo;

import educate.dosmono.common.httprequest.base.PostPresenter;

@Deprecated
public class BirthdayRequest extends PostPresenter {

    public void save() {
    }
}
