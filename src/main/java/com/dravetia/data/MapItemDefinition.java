package com.dravetia.data;

/**
 * Serializable description of the contents of a MapItem.
 */
public class MapItemDefinition {
	public String overlayDef; // Can be null
	public String underlayDef; // Can be null
	public String jewelDef; // Can be null
	/**
	 * Null when there is no jewel or it has no coating list.
	 */
	public String[] coatingDefs;
	public String barrierBottomDef;
	public String barrierRightDef;
}
