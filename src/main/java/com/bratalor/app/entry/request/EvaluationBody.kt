package com.bratalor.app.entry.request

/**
 * 提交评估
 */
data class EvaluationBody (
    var question_id:Int,   //问卷id
    var patient_id:Int,   //患者id
    var evaluate:String,   //评估详情
    var mark_id:String,   //评估id字符串(逗号分割)
    var star:Int       //星级
)
