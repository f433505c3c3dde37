package com.fensalor.xml.rpc.server;

/**
 * 封装Architecture中的MemberInfo信息，是SequenceInfo,ArrayMemberInfo的基类。
 */
public class MemberInfo extends ElementInfo {}
