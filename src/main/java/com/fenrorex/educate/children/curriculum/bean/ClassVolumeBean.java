package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

/**
 * Answer of educationclass/queryVolume: one page of the textbook volumes of the course.
 */
public class ClassVolumeBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String classLanguageName;
        private String classTypeName;
        private String volume;
        private VolumeListBean volumeList;

        public String getClassLanguageName() {
            return classLanguageName;
        }

        public void setClassLanguageName(String classLanguageName) {
            this.classLanguageName = classLanguageName;
        }

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public VolumeListBean getVolumeList() {
            return volumeList;
        }

        public void setVolumeList(VolumeListBean volumeList) {
            this.volumeList = volumeList;
        }

        public static class VolumeListBean {
            private int totalPage;
            private int pageNo;
            private List<DatasBean> datas;

            public int getTotalPage() {
                return totalPage;
            }

            public void setTotalPage(int totalPage) {
                this.totalPage = totalPage;
            }

            public int getPageNo() {
                return pageNo;
            }

            public void setPageNo(int pageNo) {
                this.pageNo = pageNo;
            }

            public List<DatasBean> getDatas() {
                return datas;
            }

            public void setDatas(List<DatasBean> datas) {
                this.datas = datas;
            }

            public static class DatasBean {
                private String tid;
                private String name;
                private int lockSign;
                private int classLanguage;

                public String getTid() {
                    return tid;
                }

                public void setTid(String tid) {
                    this.tid = tid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getLockSign() {
                    return lockSign;
                }

                public void setLockSign(int lockSign) {
                    this.lockSign = lockSign;
                }

                public int getClassLanguage() {
                    return classLanguage;
                }

                public void setClassLanguage(int classLanguage) {
                    this.classLanguage = classLanguage;
                }
            }
        }
    }
}
