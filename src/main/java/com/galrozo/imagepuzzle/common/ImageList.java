/*
 * Builds the fixed catalogue of one hundred puzzle images once, when the class is first loaded, as
 * a single shared static list. Each entry passes an index, a grid of rows and columns, a time and
 * a move value to the Image constructor. That constructor derives the asset file name from the
 * index and sets the starting state to Empty.
 */
package com.galrozo.imagepuzzle.common;

import com.galrozo.imagepuzzle.list.Image;

import java.util.ArrayList;

public class ImageList {

    /**
     * Filled through an anonymous ArrayList subclass whose instance initializer runs the add calls
     * in order, so each entry's position equals its first argument, from 0 to 99, giving 100
     * entries, the same number as Constants.IMAGE_COUNT. The list is public and mutable, so a
     * change made by any caller is seen everywhere.
     */
    public static final ArrayList<Image> image = new ArrayList<Image>() {{
        // The fourth and fifth arguments do not survive: the constructor replaces time with a
        // value from the piece count and moved with a value from the index. Here 2x2 gives 4
        // pieces, rounded down to 0, so time becomes 30, and index 0 gives moved 100.
        add(new Image(0, 2, 2, 4, 1000));
        add(new Image(1, 2, 3, 10, 1000));
        add(new Image(2, 3, 2, 10, 1000));
        add(new Image(3, 2, 4, 15, 1000));
        add(new Image(4, 4, 2, 15, 1000));
        add(new Image(5, 3, 3, 20, 1000));
        // Example: 4x4 is 16 pieces, rounded down to 15, so time becomes 65 rather than 40, and
        // moved becomes 100.
        add(new Image(6, 4, 4, 40, 1000));
        add(new Image(7, 2, 5, 10, 1000));
        add(new Image(8, 5, 2, 10, 1000));
        add(new Image(9, 3, 4, 25, 1000));
        add(new Image(10, 4, 3, 20, 1000));
        add(new Image(11, 6, 2, 12, 1000));
        add(new Image(12, 2, 6, 12, 1000));
        add(new Image(13, 2, 7, 14, 1000));
        add(new Image(14, 7, 2, 14, 1000));
        add(new Image(15, 3, 5, 30, 1000));
        add(new Image(16, 5, 3, 30, 1000));
        add(new Image(17, 4, 4, 40, 1000));
        add(new Image(18, 3, 5, 20, 1000));
        add(new Image(19, 5, 3, 20, 1000));
        add(new Image(20, 4, 4, 40, 1000));
        add(new Image(21, 3, 5, 20, 1000));
        add(new Image(22, 6, 3, 30, 1000));
        add(new Image(23, 5, 4, 50, 1000));
        add(new Image(24, 3, 5, 20, 1000));
        add(new Image(25, 4, 6, 30, 1000));
        add(new Image(26, 7, 3, 30, 1000));
        add(new Image(27, 2, 8, 16, 1000));
        add(new Image(28, 3, 5, 15, 1000));
        add(new Image(29, 6, 3, 30, 1000));
        add(new Image(30, 3, 6, 20, 1000));
        add(new Image(31, 3, 5, 30, 1000));
        add(new Image(32, 5, 2, 10, 1000));
        add(new Image(33, 5, 3, 30, 1000));
        add(new Image(34, 5, 4, 50, 1000));
        add(new Image(35, 7, 3, 40, 1000));
        add(new Image(36, 3, 7, 30, 1000));
        add(new Image(37, 3, 8, 40, 1000));
        add(new Image(38, 8, 3, 30, 1000));
        add(new Image(39, 4, 6, 25, 1000));
        add(new Image(40, 6, 4, 50, 1000));
        add(new Image(41, 5, 5, 40, 1000));
        add(new Image(42, 4, 6, 25, 1000));
        add(new Image(43, 4, 5, 25, 1000));
        add(new Image(44, 8, 3, 30, 1000));
        add(new Image(45, 5, 4, 50, 1000));
        add(new Image(46, 5, 5, 30, 1000));
        add(new Image(47, 7, 4, 50, 1000));
        add(new Image(48, 4, 8, 30, 1000));
        add(new Image(49, 5, 4, 50, 1000));
        // 7x5 is 35 pieces, so time becomes 155; index 50 falls in the 41 to 50 band, so moved
        // becomes 1500.
        add(new Image(50, 7, 5, 60, 1000));
        add(new Image(51, 5, 5, 60, 1000));
        add(new Image(52, 5, 6, 60, 1000));
        add(new Image(53, 5, 3, 20, 1000));
        add(new Image(54, 4, 3, 10, 1000));
        add(new Image(55, 5, 5, 50, 1000));
        add(new Image(56, 4, 7, 40, 1000));
        add(new Image(57, 7, 4, 40, 1000));
        add(new Image(58, 5, 6, 50, 1000));
        add(new Image(59, 6, 5, 50, 1000));
        add(new Image(60, 4, 8, 50, 1000));
        add(new Image(61, 6, 4, 40, 1000));
        add(new Image(62, 5, 7, 60, 1000));
        add(new Image(63, 7, 5, 60, 1000));
        add(new Image(64, 6, 6, 60, 1000));
        add(new Image(65, 8, 4, 60, 1000));
        add(new Image(66, 3, 8, 60, 1000));
        add(new Image(67, 5, 6, 60, 1000));
        add(new Image(68, 4, 4, 60, 1000));
        add(new Image(69, 6, 6, 60, 1000));
        add(new Image(70, 3, 7, 60, 1000));
        add(new Image(71, 7, 5, 60, 1000));
        add(new Image(72, 6, 4, 60, 1000));
        add(new Image(73, 5, 7, 60, 1000));
        add(new Image(74, 6, 6, 60, 1000));
        add(new Image(75, 4, 7, 60, 1000));
        add(new Image(76, 5, 5, 60, 1000));
        add(new Image(77, 4, 6, 60, 1000));
        add(new Image(78, 5, 6, 60, 1000));
        add(new Image(79, 6, 6, 60, 1000));
        add(new Image(80, 7, 4, 60, 1000));
        add(new Image(81, 5, 5, 60, 1000));
        add(new Image(82, 7, 5, 60, 1000));
        add(new Image(83, 6, 6, 60, 1000));
        add(new Image(84, 5, 8, 60, 1000));
        add(new Image(85, 8, 5, 60, 1000));
        add(new Image(86, 6, 7, 60, 1000));
        add(new Image(87, 7, 6, 60, 1000));
        add(new Image(88, 6, 8, 60, 1000));
        add(new Image(89, 8, 6, 60, 1000));
        add(new Image(90, 7, 7, 60, 1000));
        add(new Image(91, 7, 8, 60, 1000));
        add(new Image(92, 6, 7, 60, 1000));
        add(new Image(93, 7, 7, 60, 1000));
        add(new Image(94, 7, 8, 60, 1000));
        add(new Image(95, 8, 7, 60, 1000));
        // 8x8 is 64 pieces, rounded down to 60, so time becomes 290; every index above 70 gets
        // moved 2500.
        add(new Image(96, 8, 8, 60, 1000));
        add(new Image(97, 8, 8, 60, 1000));
        add(new Image(98, 8, 8, 60, 1000));
        add(new Image(99, 8, 8, 60, 1000));
    }};

}
