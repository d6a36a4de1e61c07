/*
 * Wraps a TagGroup so Android can pass it as a Parcelable. Writing and reading share one framing:
 * an int identity always comes first, and the body from TagGroupParcelConverter follows only the
 * first time an object appears. A repeated object therefore decodes to the instance already read,
 * and read must take exactly what write produced, in the same order.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.TagGroupParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TagGroup$$Parcelable
    implements Parcelable, ParcelWrapper<TagGroup>
{

    private TagGroup tagGroup;
    /**
     * Each wrapper is rebuilt with a fresh IdentityCollection, so identities never carry over from
     * one parcel to another.
     */
    public final static Parcelable.Creator<TagGroup$$Parcelable> CREATOR = new Creator<TagGroup$$Parcelable>() {


        public TagGroup$$Parcelable createFromParcel(Parcel parcel) {
            return new TagGroup$$Parcelable(TagGroup$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TagGroup$$Parcelable[] newArray(int size) {
            return new TagGroup$$Parcelable[size] ;
        }

    }
    ;

    public TagGroup$$Parcelable(TagGroup group) {
        tagGroup = group;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(tagGroup, parcel, flags, new IdentityCollection());
    }

    public static void write(TagGroup group, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet in the map. A known object is written as its key
        // alone, with no body.
        int identity = identityMap.getKey(group);
        if (identity != -1) {
            parcel.writeInt(identity);
        }
         else {
            // put assigns the new key, which is written before the converter's body so that read
            // meets the key first.
            parcel.writeInt(identityMap.put(group));

            Object converter = new TagGroupParcelConverter();
            ((TagGroupParcelConverter)converter).toParcel(group, parcel);
        }
    }

    public static TagGroup read(Parcel parcel, IdentityCollection identityMap) {
        int identity = 0;
        identity = parcel.readInt();
        // A reserved key means that instance is still being built, so reading cannot go on and an
        // exception is thrown. Any other known key returns the cached object.
        if ((identityMap.containsKey(identity))) {
            if ((identityMap.isReserved(identity))) {
                Object message = "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.";
                throw new ParcelerRuntimeException(((String) message));
            }
             else {
                return (TagGroup)(identityMap.get(identity));
            }
        }
         else {
            // An unseen key is always followed by a body. The decoded group is stored under that
            // key for later references.
            TagGroup group = new TagGroupParcelConverter().fromParcel(parcel);
            identityMap.put(identity, group);
            return group;
        }
    }

    public TagGroup getParcel() {
        return tagGroup;
    }

}
