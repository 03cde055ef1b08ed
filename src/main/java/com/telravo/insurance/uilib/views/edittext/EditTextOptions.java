package com.telravo.insurance.uilib.views.edittext;

/**
 * 编辑框配置项
 */
public interface EditTextOptions {
}
