/*
 * Holds the result of rating a teacher inside a body wrapper. Only the nested BodyBean is
 * Serializable, so it is the part carried in an Intent. The presenter reads it back with
 * getSerializableExtra under the key BodyBean, its simple class name, and copies the impression
 * text, the three scores and the rater count onto the teacher entity.
 */
package com.fenrorex.educate.message.chat.entity;

import java.io.Serializable;

public class GradeBean {
    /**
     * Null until setBody is called.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Serializable because it travels as an Intent extra. Every field is a String or an int, so
     * default serialization covers all of it.
     */
    public static class BodyBean implements Serializable{
        private String createtime;
        /**
         * fromMonoId and toMonoId are ints here, while TeacherDetailBean carries the teacher id as
         * a String.
         */
        private int fromMonoId;
        private String impressionAppaisement;
        /**
         * The presenter copies pronunciation, responseSpeed and teachingMethod to the entity's
         * voice, speed and way stars.
         */
        private int pronunciation;
        private int responseSpeed;
        private int statusInfo;
        private int teachingMethod;
        private int toMonoId;
        /**
         * Copied to the entity's assessment number after a grade result comes back.
         */
        private int assessmentNumberOfPeople;

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getFromMonoId() {
            return fromMonoId;
        }

        public void setFromMonoId(int fromMonoId) {
            this.fromMonoId = fromMonoId;
        }

        public String getImpressionAppaisement() {
            return impressionAppaisement;
        }

        public void setImpressionAppaisement(String impressionAppaisement) {
            this.impressionAppaisement = impressionAppaisement;
        }

        public int getPronunciation() {
            return pronunciation;
        }

        public void setPronunciation(int pronunciation) {
            this.pronunciation = pronunciation;
        }

        public int getResponseSpeed() {
            return responseSpeed;
        }

        public void setResponseSpeed(int responseSpeed) {
            this.responseSpeed = responseSpeed;
        }

        public int getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(int statusInfo) {
            this.statusInfo = statusInfo;
        }

        public int getTeachingMethod() {
            return teachingMethod;
        }

        public void setTeachingMethod(int teachingMethod) {
            this.teachingMethod = teachingMethod;
        }

        public int getToMonoId() {
            return toMonoId;
        }

        public void setToMonoId(int toMonoId) {
            this.toMonoId = toMonoId;
        }

        public int getAssessmentNumberOfPeople() {
            return assessmentNumberOfPeople;
        }

        public void setAssessmentNumberOfPeople(int assessmentNumberOfPeople) {
            this.assessmentNumberOfPeople = assessmentNumberOfPeople;
        }

        @Override
        public String toString() {
            return "BodyBean{" +
                    "createtime='" + createtime + '\'' +
                    ", fromMonoId=" + fromMonoId +
                    ", impressionAppaisement='" + impressionAppaisement + '\'' +
                    ", pronunciation=" + pronunciation +
                    ", responseSpeed=" + responseSpeed +
                    ", statusInfo=" + statusInfo +
                    ", teachingMethod=" + teachingMethod +
                    ", toMonoId=" + toMonoId +
                    ", assessmentNumberOfPeople=" + assessmentNumberOfPeople +
                    '}';
        }
    }
}
