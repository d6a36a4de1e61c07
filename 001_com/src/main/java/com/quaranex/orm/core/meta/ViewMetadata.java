/*
 * Builds metadata for a class marked with @View. It reads the annotation, loads the entity class
 * named in it, builds that entity's metadata, and then wraps each @MappedField field in a
 * ViewColumnMetadata. The entity must be set before the columns load, because each column
 * constructor looks up its entity column. A missing annotation, entity class or mapped field
 * throws during construction.
 */
package com.quaranex.orm.core.meta;

import com.quaranex.orm.MojormException;
import com.quaranex.orm.annotations.MappedField;
import com.quaranex.orm.annotations.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ViewMetadata {

	private Class viewClass;
	/**
	 * Maps each Java field name to its ViewColumnMetadata, and getColumns hands out this live map.
	 */
	Map columns = new HashMap();
	private EntityMetadata entity;
	
	public ViewMetadata(Class viewClass) {
		this.viewClass = viewClass;
		loadClassMetadata();
	}

	private synchronized void loadClassColumns(){

		columns.clear();

		// getDeclaredFields returns only fields declared on the view class itself, so fields
		// inherited from superclasses are not mapped.
		for (Field field : viewClass.getDeclaredFields()){
			
				if (field.getAnnotation(MappedField.class)!=null)
					columns.put(field.getName(), new ViewColumnMetadata(this,field));
			
		}
		
		// A view must have at least one mapped field.
		if (columns.isEmpty())
			throw new RuntimeException(String.format("View %s has no declated mapped fields.", viewClass.getSimpleName()));
		
	}

	private synchronized void loadClassMetadata(){
		View annotation;
		
		annotation = (View) viewClass.getAnnotation(View.class);
		if (annotation==null)
			throw new RuntimeException(String.format("View class %s is not mapped by @View annotation.", viewClass.getCanonicalName()));
		
		Class<?> entityClass=null;
		try {
			// Any Throwable from loading the entity class, including a linkage error, is rethrown
			// as a MojormException that names the entity and the view.
			entityClass = Class.forName(annotation.entity());
		}catch (Throwable t){
			throw new MojormException(String.format("Cannot find mapped entity %s for view %s", annotation.entity()+"", viewClass.getCanonicalName()));
		}
		entity = new EntityMetadata(entityClass);
		
		loadClassColumns();
			
	}

	public Map getColumns() {
		return columns;
	}
	
	public EntityMetadata getEntity() {
		return entity;
	}

	/**
	 * The map is keyed by Java field name, so the lookup matches the view's field name and returns
	 * null when there is none.
	 */
	public ViewColumnMetadata getMappedColumn(String columnName) {
		return (ViewColumnMetadata) columns.get(columnName);
	}

	public ViewColumnMetadata getMappedColumn(Field f) {
		return getMappedColumn(f.getName());
	}

	public Class getViewClass() {
		return viewClass;
	}

}
