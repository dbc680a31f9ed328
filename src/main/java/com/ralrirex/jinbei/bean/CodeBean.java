package com.ralrirex.jinbei.bean;

/**
 * An entry of PositionBean's code list.
 */
public class CodeBean {
}
