/*
 * Converts a Tag to and from an Android Parcel for Parceler. It writes a null marker, the
 * temporary and dirty flags, the modified-column list and the tag's fields in a fixed order, and
 * fromParcel reads them back in that same order and with the same types. While writing, the tag's
 * initializing flag is forced on and then restored. While reading, a new Tag is filled in
 * initializing mode with delta-change tracking skipped, and the saved dirty state is applied
 * before both modes are cleared.
 */
package com.quadalix.seltania.model.converter;

import android.os.Parcel;

import com.quadalix.seltania.model.entity.Tag;

import org.parceler.ParcelConverter;

public class TagParcelConverter implements ParcelConverter<Tag> {
    @Override
	public void toParcel(Tag tag, Parcel dest) {
		boolean inited = tag != null && tag.isInitializing();
		if (tag != null) {
			tag.setInitializing(true);
		}
		// -1 stands for a null tag and nothing else is written; fromParcel returns null when it
		// reads it.
		if (tag == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(1);

			dest.writeInt(tag.isTemporary() ? 1 : 0);

			dest.writeInt(tag.isDirty() ? 1 : 0);

			dest.writeStringList(tag.getArrModifiedColumns());

			dest.writeString(tag.getModificationGUID());
			dest.writeLong(tag.getPk());
			dest.writeString(tag.getId());
			dest.writeString(tag.getTitle());
			dest.writeInt(tag.getDisplayOrder());
			dest.writeString(tag.getMeta());
			// The group name is written before the group id, and the reader sets them in the same
			// order; both are plain strings, so swapping them would go unnoticed at runtime.
			dest.writeString(tag.getTagGroupName());
			dest.writeString(tag.getTagGroupID());
			// Booleans travel as ints 1 or 0 and are read back as true only when equal to 1.
			dest.writeInt(tag.isDeleted() ? 1 : 0);
			dest.writeInt(tag.isHeld() ? 1 : 0);
			dest.writeString(tag.getOutlookId());
			dest.writeString(tag.getToodledoId());
			dest.writeString(tag.getWebDavRev());

		}

		if (tag != null) {
			tag.setInitializing(inited);
		}
	}

	@Override
	public Tag fromParcel(Parcel in) {

		if (in.readInt() == -1) {
			return null;
		}

		Tag tag = new Tag();

		tag.setInitializing(true);
		tag.setSkipTrackingDeltaChanges(true);

		boolean isDirty;

		tag.setTemporary(in.readInt() == 1);
		// The dirty flag waits in a local until all fields are set, then picks setDirty or
		// setNotDirty.
		isDirty = in.readInt() == 1;

		// The modified-column names are read into the list the new Tag already owns, which must
		// therefore exist on construction.
		in.readStringList(tag.getArrModifiedColumns());

		tag.setModificationGUID(in.readString());
		tag.setPk(in.readLong());
		tag.setId(in.readString());
		tag.setTitle(in.readString());
		tag.setDisplayOrder(in.readInt());
		tag.setMeta(in.readString());
		tag.setTagGroupName(in.readString());
		tag.setTagGroupID(in.readString());
		tag.setDeleted(in.readInt() == 1);
		tag.setHeld(in.readInt() == 1);
		tag.setOutlookId(in.readString());
		tag.setToodledoId(in.readString());
		tag.setWebDavRev(in.readString());

		if (isDirty) {
			tag.setDirty();
		} else {
			tag.setNotDirty();
		}
		tag.setInitializing(false);
		tag.setSkipTrackingDeltaChanges(false);

		return tag;
	}

}
