/*
 * Links one field of a view class to the entity column it mirrors. The link is resolved in the
 * constructor, so a misconfigured view fails as soon as its metadata is built. The owning
 * ViewMetadata must already hold its entity before columns are created.
 */
package com.quaranex.orm.core.meta;

import android.text.TextUtils;

import com.quaranex.orm.annotations.MappedField;

import java.lang.reflect.Field;

public class ViewColumnMetadata {

	private ViewMetadata view;
	private Field field;
	
	private EntityColumnMetadata mappedColumn;
	
	public ViewColumnMetadata(ViewMetadata viewMetadata, Field viewField) {
		view = viewMetadata;
		field = viewField;
		// Making the field accessible lets later reflective reads and writes work on private
		// fields.
		field.setAccessible(true);
		loadViewColumns();
	}

	private synchronized void loadViewColumns() {
		
		// Each of the three checks throws a RuntimeException naming the field and the view class.
		MappedField mappedField = field.getAnnotation(MappedField.class);
		if (mappedField==null){
			throw new RuntimeException(String.format("Field %s of view %s has no @MappedField annotation",field.getName(),view.getViewClass().getCanonicalName() ));
		}
		if (TextUtils.isEmpty(mappedField.name())){
			throw new RuntimeException( String.format("Field %s of view %s must have @MappedField annotation with properly filled \"name\" attribute.",field.getName(),view.getViewClass().getCanonicalName() ));
		}
		
		// The name from @MappedField is passed to the entity metadata's getColumn, and a null
		// result means the entity has no such column.
		mappedColumn = view.getEntity().getColumn(mappedField.name());
		if (mappedColumn ==null){
			throw new RuntimeException( String.format("Error in view %s : mapped entity has no field %s for view's virtual field %s", view.getViewClass().getCanonicalName(), mappedField.name(), field.getName()));
		}
		
	}

	public Field getField() {
		return field;
	}

	public EntityColumnMetadata getMappedColumn() {
		return mappedColumn;
	}
	
	public ViewMetadata getView() {
		return view;
	}

	/**
	 * The setters replace values without repeating the checks made in the constructor.
	 */
	public void setField(Field field) {
		this.field = field;
	}

	public void setMappedColumn(EntityColumnMetadata mappedColumn) {
		this.mappedColumn = mappedColumn;
	}
	
	public void setView(ViewMetadata view) {
		this.view = view;
	}

}
