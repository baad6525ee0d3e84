package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

/**
 * Answer of qny_token: the upload token sits beside code and message.
 */
public class QiNiuYunTokenResult extends EmResult {

    public String qiniuyun;
}
