package com.ed.happlyhome.wheel;

/**
 * @Detail：滚轮选择项, 返回要显示的文字
 */
public interface IWheel {
    String getShowText();
}
