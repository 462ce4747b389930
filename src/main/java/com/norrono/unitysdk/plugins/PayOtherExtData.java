/*
 * Serialized into PayData.ext by pay; blank defaults apply unless pay sets a field.
 */
package com.norrono.unitysdk.plugins;

import java.io.Serializable;

/**
 * 支付透传的扩展信息参数
 * server_id：区服
 * role_id：角色编号
 * other_ext：其他自定参数
 */
public class PayOtherExtData implements Serializable {
    public String server_id = "";
    public String role_id = "";
    public String other_ext = "";
}
