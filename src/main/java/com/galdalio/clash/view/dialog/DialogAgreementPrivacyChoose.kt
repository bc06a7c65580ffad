package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context

/** The splash screen's slot for the terms-and-privacy prompt (the splash keeps a reference only). */
class DialogAgreementPrivacyChoose(context: Context) : Dialog(context)
