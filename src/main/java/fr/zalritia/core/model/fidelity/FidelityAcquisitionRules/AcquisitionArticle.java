/*
 * Awards loyalty points per article. Each document line whose article has a rule row for this
 * programme earns that rule's acquisition ratio times the line quantity. The sum is returned as an
 * acquisition summary with an empty second field.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fideliteModel.LMBArticleFidelite;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;
import java.util.List;

public class AcquisitionArticle extends FideliteAcquisitionByObject<LMBArticleFidelite> {
	public static final String REF_ARTICLE = "articles";
	public static final String RETRO_REF_ARTICLE = "par_article";

	/**
	 * Rebuilds instances from a Parcel through the protected constructor, which leaves all the
	 * reading to the superclass.
	 */
	public static final Creator<AcquisitionArticle> CREATOR = new Creator<AcquisitionArticle>() {
		@Override
		public AcquisitionArticle createFromParcel(Parcel source) {
			return new AcquisitionArticle(source);
		}

		@Override
		public AcquisitionArticle[] newArray(int size) {
			return new AcquisitionArticle[size];
		}
	};

	public AcquisitionArticle(long idProgramme) {
		super(idProgramme);
	}

	@Override
	protected String getRefKey() {
		return REF_ARTICLE;
	}

	@Override
	public LMBArticleFidelite selectFideliteModelRule(long idArticle) {
		// The query filters on both this rule's programme id and the given article id. If several
		// rows match, only the first one returned is used, and no match yields null.
		List<LMBArticleFidelite> list = UIFront.getListOf(new LMBSimpleSelect(LMBArticleFidelite.class, "id_fid_programme = " + getIdProgramme() + " AND id_article = " + idArticle));
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ResumeAcquisition getAcquisitionResumeFor(LMDocument document) {
		BigDecimal nbPointsToWin = BigDecimal.ZERO;

		// One database lookup runs per line, so a document that repeats an article queries the
		// same rule again for each of those lines.
		for (LMBDocLineStandard docLine : (List<LMBDocLineStandard>) document.getContentList()) {
			LMBArticleFidelite rule = selectFideliteModelRule(docLine.getArticle().getKeyValue());

			// Lines without a rule add nothing. For example, a ratio of 2 on a line of quantity 3
			// adds 6 points, and a document with no matching lines yields zero.
			if (rule != null) {
				nbPointsToWin = nbPointsToWin.add(rule.getAcquisitionRatio().multiply(docLine.getQuantity()));
			}
		}

		return new ResumeAcquisition(nbPointsToWin, "");
	}

	protected AcquisitionArticle(Parcel in) {
		super(in);
	}
}
