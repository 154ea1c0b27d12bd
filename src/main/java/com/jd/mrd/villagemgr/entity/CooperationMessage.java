package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 站点信息对应实体
 *
 */
public class CooperationMessage implements Serializable {

    /**
     * Fixed at 1, so instances serialized earlier stay readable only while this value is
     * unchanged. The class has fields but no accessors or logic. Numeric fields are boxed, so an
     * absent value stays null instead of becoming 0, and readers must check for null before
     * unboxing.
     */
    private static final long serialVersionUID = 1L;

    /** 邮箱 */
    private String email;
    /** id */
    private Integer id;
    /** 合作方名称 */
    private String cooperationName;
    /** 合作方编号 */
    private String cooperationCode;
    /** 合作方类型 */
    private Integer cooperationType;
    /** 城市代码 */
    private Integer cityId;
    /** 城市 */
    private String cityName;
    /** 区县代码 */
    private Integer countyId;
    /** 区县 */
    private String countyName;
    /** 乡镇代码 */
    private Integer townId;
    /** 乡镇 */
    private String townName;
    /** 地址：详细地址 */
    private String address;
    /** 二维码 */
    private String qrCode;
    /** 手机号 */
    private String telephone;
    /** 固定电话 */
    private String fixLine;
    /** 合作方服务站状态 */
    private Integer status;
    /** 京东账号 */
    private String jdAccount;
    /** 人员编号 */
    private String staffNo;
    /** 人员姓名 */
    private String staffName;
    /** 人员角色 */
    private Integer staffRole;
    /** 银行类型 */
    private Integer bankType;
    /** 银行类型名称 */
    private String bankTypeName;
    /** 开户银行 */
    private String bankOpeningName;
    /** 开户银行编码 */
    private String bankOpeningNo;
    /** 分支行名称 */
    private String bankBranchName;
    /** 分支行编码 */
    private String bankBranchNo;
    /** 省代码 */
    private Integer provinceId;
    /** 省 */
    private String provinceName;
    /** 分拣中心名称 */
    private String serviceCenterName;
    /** 分拣中心编码 */
    private String serviceCenterCode;
    /** 本地业务类型 */
    private Integer businessType;
    /** 签收组织id */
    private Integer orgId;
    /** 签收组织名称 */
    private String orgName;
    /** 村点ID */
    private Integer villageId;
    /** 村点名称 */
    private String villageName;

    /** 对应村点信息 */
    private List<CooperationVillage> cooperationVillage;
    /** 寄件员配送区域 */
    private List<CooperationDeliveryArea> cooperationDeliveryArea;
    /** 性别 */
    private Integer sex;
    /** 银行账号 */
    private String bankAccount;
    /** 返佣比率 */
    private Double commissionRate;
    /** 户主名称 */
    private String bankAccountHolder;
    /** 身份证 */
    private String idCard;
    /** MLINK */
    private String mLink;
    /** PCLINK */
    private String pcLink;

}
