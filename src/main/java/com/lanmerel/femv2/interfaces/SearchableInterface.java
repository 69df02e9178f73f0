/*
 * Contract for components that filter their data by a typed query string and also offer a separate
 * clear call.
 */
package com.lanmerel.femv2.interfaces;

public interface SearchableInterface {

    /**
     * 根据输入的关键字进行数据的过滤
     *
     * @param query
     */
    void search(String query);

    void clear();

}
