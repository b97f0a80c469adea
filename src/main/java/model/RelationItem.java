/*
 * Empty serializable type that RelationOperation keeps in its items list.
 */
package model;

import java.io.Serializable;

public class RelationItem implements Serializable{

}
