/*
 * Converts a TagGroup to and from an Android Parcel for Parceler. It writes a presence marker,
 * then the temporary and dirty flags, the modified-column list and the group's fields in a fixed
 * order, and fromParcel reads them back in exactly that order and with the same types. While
 * writing, the group's initializing flag is forced on and then restored. While reading, a new
 * TagGroup is filled in initializing mode with delta-change tracking skipped, and the saved dirty
 * state is applied last.
 */
package com.quadalix.seltania.model.converter;

import android.os.Parcel;

import com.quadalix.seltania.model.entity.TagGroup;

import org.parceler.ParcelConverter;

public class TagGroupParcelConverter implements ParcelConverter<TagGroup> {
    @Override
	public void toParcel(TagGroup tagGroup, Parcel dest) {
		// The caller's initializing value is remembered so it can be put back after writing
		// instead of being left on.
		boolean inited = tagGroup != null && tagGroup.isInitializing();
		if (tagGroup != null) {
			tagGroup.setInitializing(true);
		}
		if (tagGroup == null) {
			// A null group is written as the single int -1, which fromParcel turns back into null;
			// 1 means the fields follow.
			dest.writeInt(-1);
		} else {
			dest.writeInt(1);

			dest.writeInt(tagGroup.isTemporary() ? 1 : 0);

			dest.writeInt(tagGroup.isDirty() ? 1 : 0);

			dest.writeStringList(tagGroup.getArrModifiedColumns());

			dest.writeString(tagGroup.getModificationGUID());
			dest.writeLong(tagGroup.getPk());
			dest.writeString(tagGroup.getId());
			dest.writeString(tagGroup.getTitle());
			dest.writeInt(tagGroup.getDisplayOrder());
			dest.writeInt(tagGroup.isDeleted() ? 1 : 0);
			dest.writeInt(tagGroup.isCollapsed() ? 1 : 0);
			dest.writeString(tagGroup.getWebDavRev());
		}
		if (tagGroup != null) {
			tagGroup.setInitializing(inited);
		}
	}

	@Override
	public TagGroup fromParcel(Parcel in) {

		if (in.readInt() == -1) {
			return null;
		}

		TagGroup tagGroup = new TagGroup();

		tagGroup.setInitializing(true);
		tagGroup.setSkipTrackingDeltaChanges(true);

		boolean isDirty;

		tagGroup.setTemporary(in.readInt() == 1);
		// The dirty flag is kept in a local and applied only after every setter has run, so no
		// later setter in this method can override it.
		isDirty = in.readInt() == 1;

		// readStringList fills the list the new group already holds, so getArrModifiedColumns must
		// return a non-null list on a fresh TagGroup.
		in.readStringList(tagGroup.getArrModifiedColumns());

		tagGroup.setModificationGUID(in.readString());
		tagGroup.setPk(in.readLong());
		tagGroup.setId(in.readString());
		tagGroup.setTitle(in.readString());
		tagGroup.setDisplayOrder(in.readInt());
		tagGroup.setDeleted(in.readInt() == 1);
		tagGroup.setCollapsed(in.readInt() == 1);
		tagGroup.setWebDavRev(in.readString());

		if (isDirty) {
			tagGroup.setDirty();
		} else {
			tagGroup.setNotDirty();
		}
		tagGroup.setInitializing(false);
		tagGroup.setSkipTrackingDeltaChanges(false);

		return tagGroup;
	}
}
