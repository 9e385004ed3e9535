/*
 * Defines the event posted through the default EventBus: an integer code from the companion
 * constants plus an optional payload. MessageManager posts MSG_MESSAGE_LIST_CHANGE.
 * PatientBaseActivity finishes screens on MSG_EXIT_APP, MSG_BACK_TO_MAIN and MSG_LOGOUT.
 */
package com.bratalor.app.common

/**
 * As a data class, two Msg values with the same code and equal payloads compare equal. obj
 * defaults to null and is typed Any, so receivers must cast it.
 */
data class Msg(val what: Int, val obj: Any? = null) {
    /**
     * Codes run from 0 to 17 with no gaps or repeats. A new code needs an unused value so that
     * subscribers switching on what keep events apart.
     */
    companion object {

        /**
         * 切换Fragment界面
         */
        const val MSG_CHANGE_PAGE = 0

        /**
         * 退出应用
         */
        const val MSG_EXIT_APP = 1

        /**
         * 更新用户信息
         */
        const val MSG_UPDATE_PATIENT = 2

        /**
         * 加入退出圈子
         */
        const val MSG_JOIN_QUIT_CIRCLE = 3

        /**
         * 删除、发布 帖子
         */
        const val MSG_ISSUE_DELETE_POSTS = 4

        /**
         * 帖子点赞
         */
        const val MSG_ZAN_POSTS = 5

        /**
         * 更新用户未读信息/关注/辅导数量 （提问，咨询角标）
         */
        const val MSG_UPDATE_PATIENT_NUM = 6
        /**
         * 微信分享成功
         */
        const val MSG_WX_SHARE_SUCCESS = 7

        /**
         * 微信登录成功
         */
        const val MSG_WX_LOGIN_SUCCESS = 8

        /**
         * 刷取任务列表
         */
        const val MSG_UPDATE_TASK_LIST = 9

        /**
         * 切到首页
         */
        const val MSG_BACK_TO_MAIN = 10

        /**
         * 首页的咨询状态改变 （正在咨询状态）
         */
        const val MSG_CONSULT_STATE_CHANGE = 11

        /**
         * 知识详情文章点赞或取消收藏操作
         */
        const val MSG_ZAN_COLLECT_ARTICLE = 12

        /**
         * 消息列表刷新
         */
        const val MSG_MESSAGE_LIST_CHANGE = 13

        /**
         * 选择城市
         */
        const val MSG_SELECT_CITY = 14

        /**
         * 返回到交流区
         */
        const val MSG_BACK_TO_EXCHANGE = 15

        /**
         * 返回到文章详情
         */
        const val MSG_BACK_TO_ARTICLE = 16

        /**
         * 退出登录
         */
        const val MSG_LOGOUT = 17
    }
}
