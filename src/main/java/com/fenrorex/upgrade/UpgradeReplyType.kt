/*
 * Gson TypeToken carrying the generic BaseReply<UpgradeReply> type for parsing.
 */
package com.fenrorex.upgrade

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.upgrade.entity.UpgradeReply

class UpgradeReplyType : com.google.gson.reflect.TypeToken<BaseReply<UpgradeReply>>()
