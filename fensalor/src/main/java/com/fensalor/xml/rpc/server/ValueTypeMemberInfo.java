package com.fensalor.xml.rpc.server;

/**
 * The JAX-RPC runtime element representing a value type member.
 */
public class ValueTypeMemberInfo extends MemberInfo {

    private boolean isField = false;

    /**
     * Defaults to false until setField is called.
     */
    public boolean isField() {
        return isField;
    }

    public void setField(boolean isField) {
        this.isField = isField;
    }

}
