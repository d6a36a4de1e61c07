/*
 * Converts a SearchMetaData to and from an Android Parcel field by field. It uses an
 * IdentityCollection so that one instance written twice in the same pass is sent only once. write
 * puts an identity int first and, only for an instance not yet seen, the seven values. read
 * mirrors that and returns the earlier object when the id is already known. read must take the
 * values in exactly the order write puts them, because a Parcel holds no field names.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SearchMetaData$$Parcelable
        implements Parcelable, ParcelWrapper<SearchMetaData> {

  private SearchMetaData searchMetaData$$0;

  public SearchMetaData$$Parcelable(SearchMetaData searchMetaData$$2) {
    searchMetaData$$0 = searchMetaData$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(searchMetaData$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(SearchMetaData searchMetaData$$1,
      Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
      // getKey gives -1 for an instance not yet in this collection, and that is the only case
      // where the field values follow.
      int identity$$0 = identityMap$$0.getKey(searchMetaData$$1);
      if (identity$$0 != -1) {
        parcel$$1.writeInt(identity$$0);
      } else {
      parcel$$1.writeInt(identityMap$$0.put(searchMetaData$$1));
            // Booleans travel as 1 or 0, and read treats only 1 as true.
            parcel$$1.writeInt(searchMetaData$$1.isExcludeScheduledTasks() ? 1 : 0);
            parcel$$1.writeString(searchMetaData$$1.getSearchString());
            parcel$$1.writeString(searchMetaData$$1.getSmartSearchListUID());
            parcel$$1.writeLong(searchMetaData$$1.getDateTo());
            parcel$$1.writeInt(searchMetaData$$1.isSearchScopeThisListOnly() ? 1 : 0);
            parcel$$1.writeLong(searchMetaData$$1.getDateFrom());
            parcel$$1.writeInt(searchMetaData$$1.isSoundexON() ? 1 : 0);
        }
    }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public SearchMetaData getParcel() {
    return searchMetaData$$0;
  }

  public static final Parcelable.Creator<SearchMetaData$$Parcelable> CREATOR = new Parcelable.Creator<SearchMetaData$$Parcelable>() {
    @Override
    public SearchMetaData$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new SearchMetaData$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public SearchMetaData$$Parcelable[] newArray(int size) {
      return new SearchMetaData$$Parcelable[size];
    }
  };

  public static SearchMetaData read(Parcel parcel$$3,
      IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reserved id belongs to an object that is still being filled in, so meeting it again
      // means the data refers back to its own unfinished parent.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (SearchMetaData)identityMap$$1.get(identity$$1);
    }
        // The slot is reserved before the fields are read, and the finished object is stored under
        // the parcel's id afterwards; a later repeat of that id finds it through that entry.
        int order$$0 = identityMap$$1.reserve();
        SearchMetaData searchMetaData$$2 = new SearchMetaData();
        identityMap$$1.put(order$$0, searchMetaData$$2);
            // Values pass through the setters, so the scope and soundex values change the
            // application-wide settings and may set valueChanged on the new object.
            searchMetaData$$2.setExcludeScheduledTasks(parcel$$3.readInt() == 1);
            searchMetaData$$2.setSearchString(parcel$$3.readString());
            searchMetaData$$2.setSmartSearchListUID(parcel$$3.readString());
            searchMetaData$$2.setDateTo(parcel$$3.readLong());
            searchMetaData$$2.setSearchScopeThisListOnly(parcel$$3.readInt() == 1);
            searchMetaData$$2.setDateFrom(parcel$$3.readLong());
            searchMetaData$$2.setSoundexON(parcel$$3.readInt() == 1);
        identityMap$$1.put(identity$$1, searchMetaData$$2);
        return searchMetaData$$2;
    }
}
