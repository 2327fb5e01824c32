package com.obnevio.discoveryinxiang.net.bean;

/**
 * Reply of updateSpecialNotebook / deleteSpecialNotebookByType and of the notebook registration:
 * only the result code is read.
 */
public class ZYNetUpdateBean extends ZYNetBaseBean {
}
