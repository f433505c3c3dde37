/*
 * An ElementInfo for one parameter, optionally named at construction, with a holder flag that
 * stays false until setHolder(true) is called.
 */
package com.fensalor.xml.rpc.server;

/**
 * 参数信息，包括输入参数，返回参数
 */

public class ParameterInfo extends ElementInfo {
    public ParameterInfo() {
    }

    public ParameterInfo(String paramName) {
       super(paramName);
    }

    private boolean isHolder = false;

    public boolean isHolder() {
        return isHolder;
    }

    public void setHolder(boolean holder) {
        isHolder = holder;
    }

}
