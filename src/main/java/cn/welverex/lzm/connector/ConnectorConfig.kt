/*
 * Holds a key name and the membership rule page address, built from a project-name string
 * resource.
 */
package cn.welverex.lzm.connector

import cn.welverex.lzm.common.util.ResUtil

public object ConnectorConfig {
    public const val SIGN_KEY: String = "sign_key"

    /**
     * 会员规则说明
     */
    public val RULE_INSTRUCTIONS: String = "https://static-pages.example/clause/${ResUtil.str(R.string.url_project_name)}-lzm-membership-rule.html"
}
