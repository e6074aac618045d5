/*
 * Describes one family member returned for a user. It holds the member's avatar image, member id,
 * note name and relation label, plus the id of the user-family relation record and the owning
 * user's id. All six fields are set and read through plain accessors and printed by toString.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//获取家庭成员请求消息的返回数据实体类
public class UserfamilyEntity implements Serializable{

    private String img; //家庭成员头像
    /**
     * memberid, ufid and uid are three distinct ids: the member, the record linking user and
     * member, and the user. Mixing them up would address the wrong record.
     */
    private int memberid; //家庭成员的id
    /**
     * The note is a display name given to the member and is free text; relation below is also free
     * text, not a fixed set.
     */
    private String note; //备注名称
    private String relation; //关系
    private int ufid; //用户家庭关系id
    private int uid; //用户id

    public String getImg() {
        return img;
    }

    public int getMemberid() {
        return memberid;
    }

    public String getNote() {
        return note;
    }

    public String getRelation() {
        return relation;
    }

    public int getUfid() {
        return ufid;
    }

    public int getUid() {
        return uid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setUfid(int ufid) {
        this.ufid = ufid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order, quoting the String ones.
        return "UserfamilyEntity{" +
                "img='" + img + '\'' +
                ", memberid=" + memberid +
                ", note='" + note + '\'' +
                ", relation='" + relation + '\'' +
                ", ufid=" + ufid +
                ", uid=" + uid +
                '}';
    }
}
