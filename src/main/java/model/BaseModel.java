/*
 * Empty serializable base type with only a no-argument constructor.
 */
package model;

import java.io.Serializable;

public class BaseModel implements Serializable{

	public BaseModel(){
	}
	
}
