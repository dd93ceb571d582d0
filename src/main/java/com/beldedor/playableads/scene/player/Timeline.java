/*
 * Maps between positions in the filtered stage list and player indexes, where a skippable stage
 * spans 10000000 indexes and any other stage spans one.
 */
package com.beldedor.playableads.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldedor.playableads.scene.model.Stage;

import java.util.List;

public final class Timeline implements Parcelable {


    private int totalCount;

    /**
     * offsets[i] is the running total after stage i; stages non-skippable, skippable,
     * non-skippable give {1, 10000001, 10000002}.
     */
    private int[] offsets;


    public Timeline(List<Stage> stages) {
        build(stages);
    }

    // a looping stage takes as many windows as its loop count in the concatenated source
    private void build(List<Stage> stages) {
        offsets = new int[stages.size()];
        for (int i = 0; i < stages.size(); i++) {
            if(stages.get(i).skippable){
                totalCount += 10000000;
            } else {
                totalCount += 1;
            }
            offsets[i] = totalCount;
        }
    }

    /**
     * Returns the stage whose range holds the index. With those offsets, 0 gives 0, 5 gives 1,
     * 10000001 gives 2, and 10000002 gives 3, one past the end.
     */
    int indexOf(int player){
        int index = SearchUtil.search(offsets, player, true, false);
        return index + 1;
    }

    /**
     * With the same offsets, startOf(1) is 1 and startOf(2) is 10000001.
     */
    int startOf(int idx){
        return (idx == 0) ? 0 : offsets[idx - 1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        dest.writeIntArray(this.offsets);
    }

    protected Timeline(Parcel in) {
        this.totalCount = in.readInt();
        this.offsets = in.createIntArray();
    }

    public static final Creator<Timeline> CREATOR = new Creator<Timeline>() {
        @Override
        public Timeline createFromParcel(Parcel source) {
            return new Timeline(source);
        }

        @Override
        public Timeline[] newArray(int size) {
            return new Timeline[size];
        }
    };
}
