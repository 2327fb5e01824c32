/*
 * Represents one pen sample: its section, owner, book and page, a position split into integer and
 * hundredths parts, pressure, angle, stroke phase, and drawing color and width. The full
 * constructor derives ab_x and ab_y from the split parts through toAbsoluteAB. Copies are made
 * either field by field with copyDot or shallowly with clone.
 */
package com.midera.tqlpencomm.bean;

import android.graphics.Color;

import java.io.Serializable;

public class PenDot implements Serializable, Cloneable {
    public int Counter;   //笔点计数。
    public int SectionID; //笔迹所属Section
    public int OwnerID;
    public int BookID;    //笔迹所属Book
    public int PageID;    //笔迹所在的Page编号。

    public long timelong;

    public int x;              // 笔点坐标X
    public int y;             // 笔点坐标Y
    /**
     * Fractional part of x in hundredths, so x=3 with fx=25 means 3.25; fy does the same for y.
     */
    public int fx;
    public int fy;
    public float ab_x = 0; //笔点绝对坐标X。
    public float ab_y = 0; //笔点绝对坐标Y。
    public int force;         //笔压
    public int angle;
    public int color = Color.BLACK;   //笔点颜色 0xFF000000
    public float width = 0.0F;   //笔尖尺寸
    public DotType type;
    public int penModel = 1;


    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public PenDot() {
    }
    /**
     * Shallow field copy through Object.clone; since the class implements Cloneable the catch
     * branch is not reached in practice, and a null return is the only other outcome.
     */
    @Override
    protected Object clone() {// Object为超类，所有类的父类
        PenDot dot = null;
        try {
            dot = (PenDot) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dot;
    }
    /**
     * Builds the new dot from the argument rather than from this; the receiver's own fields play
     * no part, so any PenDot instance can be used to copy another.
     */
    public PenDot copyDot(PenDot dot) {
        PenDot cloneDot = new PenDot();

        cloneDot.Counter = dot.Counter;   //笔点计数。
        cloneDot.SectionID = dot.SectionID; //笔迹所属Section
        cloneDot.OwnerID = dot.OwnerID;
        cloneDot.BookID = dot.BookID;    //笔迹所属Book
        cloneDot.PageID = dot.PageID;    //笔迹所在的Page编号。

        cloneDot.timelong = dot.timelong;
        cloneDot.x = dot.x;              // 笔点坐标X
        cloneDot.y = dot.y;             // 笔点坐标Y
        cloneDot.fx = dot.fx;
        cloneDot.fy = dot.fy;

        cloneDot.force =dot.force;         //笔压
        cloneDot.angle =dot.angle;
        cloneDot.type =dot.type;

        cloneDot.ab_x =  dot.ab_x;//笔点绝对坐标X。
        cloneDot.ab_y =  dot.ab_y; //笔点绝对坐标Y。
        cloneDot.color =  dot.color;   //笔点颜色
        cloneDot.width =  dot.width;   //笔尖尺寸
        cloneDot.penModel =  dot.penModel;
        return cloneDot;
    }

    /**
     * 数字转绝对坐标 参数:整数,小数 ； 计算：  (整数+（小数/100.0f）)*15  ; 返回：绝对坐标值
     */
    public static float toAbsolute(int i, int f) {
        // For i=3, f=25: (3 + 0.25) * 15 = 48.75.
        float res = (i + (f / 100.0f)) * 15f;
        return res;
    }
    public static float toAbsoluteAB(int i, int f) {
        // Same as toAbsolute without the factor of 15, so i=3, f=25 gives 3.25; this unscaled form
        // is what the constructor stores in ab_x and ab_y.
        float res = (i + (f / 100.0f)) ;
        return res;
    }


    public String getTypeStr() {
        if (type == DotType.PEN_DOWN) return "";
        if (type == DotType.PEN_MOVE) return "";
        if (type == DotType.PEN_UP) return "";
        return "";
    }
    public PenDot(int Counter, int SectionID, int OwnerID, int BookID, int PageID, long timelong,
                  int x, int y, int fx, int fy, int force, int angle, DotType type) {
        this.Counter = Counter;   //笔点计数。
        this.SectionID = SectionID; //笔迹所属Section
        this.OwnerID = OwnerID;
        this.BookID = BookID;    //笔迹所属Book
        this.PageID = PageID;    //笔迹所在的Page编号。

        this.timelong = timelong;

        this.x = x;              // 笔点坐标X
        this.y = y;             // 笔点坐标Y
        this.fx = fx;
        this.fy = fy;
        this.ab_x = toAbsoluteAB(x, fx);//笔点绝对坐标X。
        this.ab_y = toAbsoluteAB(y, fy);//笔点绝对坐标Y。
        this.force = force;         //笔压
        this.angle = angle;
        this.type = type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("Counter:").append(Counter);
        sb.append(", SectionID:").append(SectionID);
        sb.append(", OwnerID:").append(OwnerID);
        sb.append(", BookID:").append(BookID);
        sb.append(", PageID:").append(PageID);
        // Prints timelong plus a fixed millisecond offset, so the logged value differs from the
        // stored field.
        sb.append(", timelong:").append(1262275200000l + timelong);

        sb.append("").append(x);
        sb.append("").append(y);
        sb.append("").append(fx);
        sb.append("").append(fy);
        sb.append("").append(ab_x);
        sb.append("").append(ab_y);

        sb.append(", force:").append(force);
        sb.append(", type:").append(type);
        sb.append(", angle:").append(angle);
        sb.append("}");

        return sb.toString();
    }
}
