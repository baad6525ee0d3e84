/*
 * Marks list items as header (0) or content (1) through getItemType.
 */
package com.quanora.zhuanche.adapter;

public interface IType {
    int HEADER = 0;
    int CONTENT = 1;

    int getItemType();
}
