/*
 * Models a class-content payload as a wrapper around one body, whose fields and nested element
 * lists can pass through Android Parcels. Data nests three levels deep. The body holds class-level
 * ints and strings plus a list of element records, and each element holds text, media and dialogue
 * strings plus two lists of small records. Every nested type writes its fields to a Parcel in a
 * fixed order and reads them back in that same order through its constructor, with lists handed to
 * the element type's CREATOR. The outer wrapper is not Parcelable, so only the body can travel
 * through a Parcel.
 */
package educate.fenrorex.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Holds only the body reference and does not implement Parcelable, so to put this data into a
 * Bundle the body must be taken out with getBody and parcelled on its own.
 */
public class ClassInfoBean {

    /**
     * Null until setBody is called, in which case getBody returns null and callers must check
     * before reading nested fields.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * A Parcelable class-level record. writeToParcel and the Parcel constructor form a pair that
     * must list the fields in exactly the same order and with the same read and write types,
     * because a Parcel stores values by position with no names.
     */
    public static class BodyBean implements android.os.Parcelable {

        /**
         * Prints every field, including elementInfo, whose List toString calls
         * ElementInfoBean.toString on each entry, so one log line shows the whole nested tree.
         */
        @Override
        public String toString() {
            return "BodyBean{" +
                    "classSummary=" + classSummary +
                    ", classtid='" + classtid + '\'' +
                    ", monoid=" + monoid +
                    ", sidtype=" + sidtype +
                    ", subtype=" + subtype +
                    ", learnId='" + learnId + '\'' +
                    ", isLast=" + isLast +
                    ", isRight=" + isRight +
                    ", isWrongWord=" + isWrongWord +
                    ", elementInfo=" + elementInfo +
                    '}';
        }

        /**
         * Int fields that are never set stay 0 and strings stay null, and those defaults are what
         * the parcel carries.
         */
        private int classSummary;
        private String classtid;
        private int monoid;
        private int sidtype;
        private int subtype;
        private String learnId;
        private int isLast;
        private int isRight;

        public int getIsRight() {
            return isRight;
        }

        public void setIsRight(int isRight) {
            this.isRight = isRight;
        }

        public int getIsLast() {
            return isLast;
        }

        public void setIsLast(int isLast) {
            this.isLast = isLast;
        }

        public int getIsWrongWord() {
            return isWrongWord;
        }

        public void setIsWrongWord(int isWrongWord) {
            this.isWrongWord = isWrongWord;
        }

        /**
         * Declared after the accessors but parcelled between isRight and elementInfo; its place in
         * writeToParcel, not its place here, fixes its position in the parcel.
         */
        private int isWrongWord;
        private List<ElementInfoBean> elementInfo;

        /**
         * Leaves every field at its default, so elementInfo stays null until setElementInfo is
         * called.
         */
        public BodyBean() {
        }
        public String getLearnId() {
            return learnId;
        }

        public void setLearnId(String learnId) {
            this.learnId = learnId;
        }
        public int getClassSummary() {
            return classSummary;
        }

        public void setClassSummary(int classSummary) {
            this.classSummary = classSummary;
        }

        public String getClasstid() {
            return classtid;
        }

        public void setClasstid(String classtid) {
            this.classtid = classtid;
        }

        public int getMonoid() {
            return monoid;
        }

        public void setMonoid(int monoid) {
            this.monoid = monoid;
        }

        public int getSidtype() {
            return sidtype;
        }

        public void setSidtype(int sidtype) {
            this.sidtype = sidtype;
        }

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }

        public List<ElementInfoBean> getElementInfo() {
            return elementInfo;
        }

        public void setElementInfo(List<ElementInfoBean> elementInfo) {
            this.elementInfo = elementInfo;
        }

        /**
         * Reads in the same interleaved order writeToParcel writes: int, string, three ints,
         * string, three ints, then the list. Reading monoid and sidtype swapped would not fail,
         * since both are ints, but each value would land in the other's field. A string read where
         * an int was written would instead shift every later read.
         */
        protected BodyBean(Parcel in) {
            classSummary = in.readInt();
            classtid = in.readString();
            monoid = in.readInt();
            sidtype = in.readInt();
            subtype = in.readInt();
            learnId = in.readString();
            isLast = in.readInt();
            isRight=in.readInt();
            isWrongWord = in.readInt();
            // Rebuilds the list with ElementInfoBean.CREATOR; a list that was written as null
            // comes back as null rather than empty.
            elementInfo = in.createTypedArrayList(ElementInfoBean.CREATOR);
        }

        /**
         * Parcel looks up this public static field named CREATOR to rebuild BodyBean instances,
         * and newArray backs array reads of the type.
         */
        public static final Creator<BodyBean> CREATOR = new Creator<BodyBean>() {
            @Override
            public BodyBean createFromParcel(Parcel in) {
                return new BodyBean(in);
            }

            @Override
            public BodyBean[] newArray(int size) {
                return new BodyBean[size];
            }
        };

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must stay the mirror of BodyBean(Parcel), so adding a field means adding it at the same
         * position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(classSummary);
            dest.writeString(classtid);
            dest.writeInt(monoid);
            dest.writeInt(sidtype);
            dest.writeInt(subtype);
            dest.writeString(learnId);
            dest.writeInt(isLast);
            dest.writeInt(isRight);
            dest.writeInt(isWrongWord);
            // Writes a length and then each element through ElementInfoBean.writeToParcel; a null
            // list is written as a marker that reads back as null.
            dest.writeTypedList(elementInfo);
        }

        /**
         * Per-element record of text, picture, audio and dialogue strings, plus a score and two
         * nested lists. It is parcelled under the same mirrored-order rule as BodyBean.
         */
        public static class ElementInfoBean implements android.os.Parcelable {

            /**
             * Leaves out score and classtid, so two elements that differ only in those print the
             * same. Entries of the two nested lists print with Object's default toString, since
             * neither nested class defines one.
             */
            @Override
            public String toString() {
                return "ElementInfoBean{" +
                        "audio='" + audio + '\'' +
                        ", backupPicture='" + backupPicture + '\'' +
                        ", element='" + element + '\'' +
                        ", elementBlanks='" + elementBlanks + '\'' +
                        ", highElement='" + highElement + '\'' +
                        ", id=" + id +
                        ", name='" + name + '\'' +
                        ", picture='" + picture + '\'' +
                        ", sid='" + sid + '\'' +
                        ", sidtype=" + sidtype +
                        ", subtype=" + subtype +
                        ", dialogue='" + dialogue + '\'' +
                        ", dialogueAnswer='" + dialogueAnswer + '\'' +
                        ", dialogueAudio='" + dialogueAudio + '\'' +
                        ", dialogueAnswerAudio='" + dialogueAnswerAudio + '\'' +
                        ", elementPhoneticSymbol=" + elementPhoneticSymbol +
                        ", elementBlanksAnswer=" + elementBlanksAnswer +
                        '}';
            }

            /**
             * audio :
             * backupPicture :
             * element :
             * elementBlanks :
             * highElement :
             * id : 0
             * name :
             * picture :
             * sid :
             * sidtype : 0
             * subtype : 0
             * dialogue :
             * dialogueAnswer :
             * dialogueAudio :
             * dialogueAnswerAudio :
             * elementPhoneticSymbol : [{"audio":"","element":""}]
             * elementBlanksAnswer : [{"element":"","state":1}]
             */
            private String audio;
            private String backupPicture;
            private String element;
            private String elementBlanks;
            private String highElement;
            private int id;
            private String name;
            private String picture;
            private String sid;
            /**
             * Missing from the sample listing above. It defaults to 0.0f and is parcelled as a
             * float between sid and sidtype.
             */
            private float score;
            private int sidtype;
            private int subtype;
            private String dialogue;
            private String dialogueAnswer;
            private String dialogueAudio;
            private String dialogueAnswerAudio;
            private List<ElementPhoneticSymbolBean> elementPhoneticSymbol;
            private List<BlanksAnswerBean> elementBlanksAnswer;
            /**
             * Declared last but parcelled after dialogueAnswerAudio and before the two lists.
             */
            private String classtid;

            public float getScore() {
                return score;
            }

            public void setScore(float score) {
                this.score = score;
            }

            /**
             * Reads five strings, id, three strings, the float score, two ints, five strings and
             * finally the two lists, matching writeToParcel step for step.
             */
            protected ElementInfoBean(Parcel in) {
                audio = in.readString();
                backupPicture = in.readString();
                element = in.readString();
                elementBlanks = in.readString();
                highElement = in.readString();
                id = in.readInt();
                name = in.readString();
                picture = in.readString();
                sid = in.readString();
                // readFloat pairs with writeFloat; readInt here would take the same four bytes as
                // an int and shift nothing, so the mistake would not show as an error.
                score = in.readFloat();
                sidtype = in.readInt();
                subtype = in.readInt();
                dialogue = in.readString();
                dialogueAnswer = in.readString();
                dialogueAudio = in.readString();
                dialogueAnswerAudio = in.readString();
                classtid = in.readString();
                // Rebuilds each list with its element class's CREATOR, phonetic symbols first, to
                // match the write order.
                elementPhoneticSymbol = in.createTypedArrayList(ElementPhoneticSymbolBean.CREATOR);
                elementBlanksAnswer = in.createTypedArrayList(BlanksAnswerBean.CREATOR);
            }

            /**
             * Public no-argument constructor for building elements in code; all fields start at
             * their defaults and both lists are null.
             */
            public ElementInfoBean() {
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public String getBackupPicture() {
                return backupPicture;
            }

            public void setBackupPicture(String backupPicture) {
                this.backupPicture = backupPicture;
            }

            public String getElement() {
                return element;
            }

            public void setElement(String element) {
                this.element = element;
            }

            public String getHighElement() {
                return highElement;
            }

            public void setHighElement(String highElement) {
                this.highElement = highElement;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public int getSidtype() {
                return sidtype;
            }

            public void setSidtype(int sidtype) {
                this.sidtype = sidtype;
            }

            public int getSubtype() {
                return subtype;
            }

            public void setSubtype(int subtype) {
                this.subtype = subtype;
            }

            public String getElementBlanks() {
                return elementBlanks;
            }

            public void setElementBlanks(String elementBlanks) {
                this.elementBlanks = elementBlanks;
            }

            public String getDialogue() {
                return dialogue;
            }

            public void setDialogue(String dialogue) {
                this.dialogue = dialogue;
            }

            public String getDialogueAnswer() {
                return dialogueAnswer;
            }

            public void setDialogueAnswer(String dialogueAnswer) {
                this.dialogueAnswer = dialogueAnswer;
            }

            public String getDialogueAudio() {
                return dialogueAudio;
            }

            public void setDialogueAudio(String dialogueAudio) {
                this.dialogueAudio = dialogueAudio;
            }

            public String getDialogueAnswerAudio() {
                return dialogueAnswerAudio;
            }

            public void setDialogueAnswerAudio(String dialogueAnswerAudio) {
                this.dialogueAnswerAudio = dialogueAnswerAudio;
            }

            public List<ElementPhoneticSymbolBean> getElementPhoneticSymbol() {
                return elementPhoneticSymbol;
            }

            public void setElementPhoneticSymbol(List<ElementPhoneticSymbolBean> elementPhoneticSymbol) {
                this.elementPhoneticSymbol = elementPhoneticSymbol;
            }

            public List<BlanksAnswerBean> getElementBlanksAnswer() {
                return elementBlanksAnswer;
            }

            public void setElementBlanksAnswer(List<BlanksAnswerBean> elementBlanksAnswer) {
                this.elementBlanksAnswer = elementBlanksAnswer;
            }

            public String getClasstid() {
                return classtid;
            }

            public void setClasstid(String classtid) {
                this.classtid = classtid;
            }

            /**
             * BodyBean uses this through createTypedArrayList to rebuild each entry of
             * elementInfo.
             */
            public static final Creator<ElementInfoBean> CREATOR = new Creator<ElementInfoBean>() {
                @Override
                public ElementInfoBean createFromParcel(Parcel in) {
                    return new ElementInfoBean(in);
                }

                @Override
                public ElementInfoBean[] newArray(int size) {
                    return new ElementInfoBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Uses the same field order as ElementInfoBean(Parcel), with the two lists written
             * last, phonetic symbols before blank answers.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(audio);
                dest.writeString(backupPicture);
                dest.writeString(element);
                dest.writeString(elementBlanks);
                dest.writeString(highElement);
                dest.writeInt(id);
                dest.writeString(name);
                dest.writeString(picture);
                dest.writeString(sid);
                dest.writeFloat(score);
                dest.writeInt(sidtype);
                dest.writeInt(subtype);
                dest.writeString(dialogue);
                dest.writeString(dialogueAnswer);
                dest.writeString(dialogueAudio);
                dest.writeString(dialogueAnswerAudio);
                dest.writeString(classtid);
                dest.writeTypedList(elementPhoneticSymbol);
                dest.writeTypedList(elementBlanksAnswer);
            }

            /**
             * Pair of audio and element strings, parcelled in that order and used as the entries
             * of elementPhoneticSymbol.
             */
            public static class ElementPhoneticSymbolBean implements android.os.Parcelable {
                public ElementPhoneticSymbolBean() {
                }

                /**
                 * audio :
                 * element :
                 */
                private String audio;
                private String element;

                public String getAudio() {
                    return audio;
                }

                public void setAudio(String audio) {
                    this.audio = audio;
                }

                public String getElement() {
                    return element;
                }

                public void setElement(String element) {
                    this.element = element;
                }

                /**
                 * Reads audio then element, the same order writeToParcel uses.
                 */
                protected ElementPhoneticSymbolBean(Parcel in) {
                    audio = in.readString();
                    element = in.readString();
                }

                /**
                 * Rebuilds entries when ElementInfoBean calls createTypedArrayList for
                 * elementPhoneticSymbol.
                 */
                public static final Creator<ElementPhoneticSymbolBean> CREATOR = new Creator<ElementPhoneticSymbolBean>() {
                    @Override
                    public ElementPhoneticSymbolBean createFromParcel(Parcel in) {
                        return new ElementPhoneticSymbolBean(in);
                    }

                    @Override
                    public ElementPhoneticSymbolBean[] newArray(int size) {
                        return new ElementPhoneticSymbolBean[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(audio);
                    dest.writeString(element);
                }
            }

            /**
             * Pair of an element string and an int state, used as the entries of
             * elementBlanksAnswer. The sample above shows state as 1, but the code puts no bounds
             * on it.
             */
            public static class BlanksAnswerBean implements Parcelable {

                public BlanksAnswerBean() {
                }

                /**
                 * element :
                 * state : 1
                 */

                private String element;
                private int state;

                /**
                 * Reads element then state, in the order writeToParcel below writes them.
                 */
                protected BlanksAnswerBean(Parcel in) {
                    element = in.readString();
                    state = in.readInt();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(element);
                    dest.writeInt(state);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public String getElement() {
                    return element;
                }

                public void setElement(String element) {
                    this.element = element;
                }

                public int getState() {
                    return state;
                }

                public void setState(int state) {
                    this.state = state;
                }

                /**
                 * Rebuilds entries when ElementInfoBean calls createTypedArrayList for
                 * elementBlanksAnswer; declaring it after the accessors does not affect how Parcel
                 * finds it.
                 */
                public static final Creator<BlanksAnswerBean> CREATOR = new Creator<BlanksAnswerBean>() {
                    @Override
                    public BlanksAnswerBean createFromParcel(Parcel in) {
                        return new BlanksAnswerBean(in);
                    }

                    @Override
                    public BlanksAnswerBean[] newArray(int size) {
                        return new BlanksAnswerBean[size];
                    }
                };
            }
        }
    }

}
