/*
 * Pairs a list of items with a total count; the no-argument constructor starts with an immutable
 * empty list and count 0.
 */
package model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class QueryResult<T> implements Serializable {
	
	private List<T> items;
	private int count;
	
	public QueryResult(){
		this.items = Collections.emptyList();
	}
	
	/**
	 * 构建一个结果集
	 *
	 * @param items 数据集合
	 * @param count 数据总条数
	 */
	public QueryResult(List<T> items, int count) {
        this.items = items;
        this.count = count;
    }
}
