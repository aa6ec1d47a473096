/*
 * Adds a Data payload of EntityArticleInfo to EntityBase's response header.
 */
package com.lanrivo.entity;

public class EntityArticleBase extends EntityBase {
	public EntityArticleInfo Data;

}
