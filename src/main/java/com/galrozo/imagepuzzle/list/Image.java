/*
 * Describes one puzzle image as a Realm model object that can also be passed through an Android
 * Parcel. The full constructor derives the asset file name from the index. It computes the time
 * limit from the piece count and the move value from the index, overriding the values passed in.
 * The state holds an ImageState constant name as a string, and getUri picks between the asset path
 * and the stored name.
 */
package com.galrozo.imagepuzzle.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrozo.imagepuzzle.common.ImageState;

import io.realm.RealmObject;

public class Image extends RealmObject implements Parcelable {

    /**
     * Values for mode; the full constructor always sets MODE_TIME.
     */
    public static final int MODE_TIME = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_TIME_MOVE = 2;

    private int index;
    private String imageName;
    /**
     * Holds an ImageState name such as Empty, which callers turn back into the enum with valueOf.
     */
    private String state;
    private int row;
    private int col;
    private int mode;
    private int time;
    private int moved;

    /**
     * Names beginning with "image", like the image0005.jpg style names the constructor builds,
     * become asset paths; any other stored name is returned as is.
     */
    public String getUri() {
        if (imageName.startsWith("image")) {
            return getImageName();
        } else {
            return imageName;
        }
    }

    /**
     * Always prefixes the asset folder, even when the stored name is not an asset file name.
     */
    public String getImageName() {
        return "file:///android_asset/images/" + imageName;
    }

    /**
     * Realm needs a public constructor with no arguments so it can create instances itself.
     */
    public Image() {
    }

    public Image(int index, int row, int col, int time, int moved) {
        setIndex(index);
        setImageName(String.format("image%04d.jpg", index));
        setState(ImageState.Empty.name());
        setRow(row);
        setCol(col);
        setMode(MODE_TIME);
        setTime(time);
        // piece count rounded down to a multiple of 5 decides the time limit
        int pieceCount = row * col;
        // Worked case: 2x3 is 6 pieces, minus 6 % 5 = 1 gives 5, so time becomes 35; 3x5 is 15
        // pieces, unchanged, so time becomes 65.
        pieceCount -= pieceCount % 5;
        if (pieceCount <= 10) {
            setTime(pieceCount + 30);
        } else if (10 < pieceCount && pieceCount <= 20) {
            setTime(pieceCount + 50);
        } else if (20 < pieceCount && pieceCount <= 30) {
            setTime(pieceCount + 80);
        } else if (30 < pieceCount && pieceCount <= 40) {
            setTime(pieceCount + 120);
        } else if (40 < pieceCount && pieceCount <= 50) {
            setTime(pieceCount + 170);
        } else if (50 < pieceCount) {
            setTime(pieceCount + 230);
        }
        setMoved(moved);
        // Moved is chosen from bands of the index and replaces the passed value for any index up
        // to 100; index 15 gets 400 and index 60 gets 2000.
        if (index <= 10) {
            setMoved(100);
        } else if (10 < index && index <= 20) {
            setMoved(400);
        } else if (20 < index && index <= 30) {
            setMoved(700);
        } else if (30 < index && index <= 40) {
            setMoved(1000);
        } else if (40 < index && index <= 50) {
            setMoved(1500);
        } else if (50 < index && index <= 70) {
            setMoved(2000);
        } else if (70 < index && index <= 100) {
            setMoved(2500);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setImageName(String name) {
        this.imageName = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getMoved() {
        return moved;
    }

    public void setMoved(int moved) {
        this.moved = moved;
    }

    /**
     * Reads the same seven fields in exactly the order writeToParcel writes them; changing one
     * order without the other mixes up the values.
     */
    protected Image(Parcel in) {
        index = in.readInt();
        imageName = in.readString();
        state = in.readString();
        row = in.readInt();
        col = in.readInt();
        time = in.readInt();
        moved = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeString(imageName);
        parcel.writeString(state);
        parcel.writeInt(row);
        parcel.writeInt(col);
        parcel.writeInt(time);
        parcel.writeInt(moved);
    }

    @Override
    public String toString() {
        return "Image{" +
                "index=" + index +
                ", imageName='" + imageName + '\'' +
                ", state='" + state + '\'' +
                ", row=" + row +
                ", col=" + col +
                ", mode=" + mode +
                ", time=" + time +
                ", moved=" + moved +
                '}';
    }
}
