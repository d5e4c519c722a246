/*
 * Runs a fixed series of steps on a document before it is settled, on a worker thread: it burns
 * the credit notes used as payment, checks return sales, debits customer-account payments, and
 * triggers article effects. Each step is a ThreadSoldeProcess. Its doExecute waits until the step
 * calls end with a result, so the steps run one after another even though their work is driven by
 * callbacks. The first step that ends with false stops the series, and onCancel is posted to the
 * listener on the main thread. If every step succeeds, onEnd is posted instead. Progress text,
 * errors and messages reach the UI through the IDocSoldeProcess listener, and its error callbacks
 * let the user retry or abandon a step.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.RemboursementPorteMonnaie;
import fr.zalritia.core.process.retourArticle.CheckLinesAlreadyReturned;
import fr.zalritia.core.process.retourArticle.ControleExterne;
import fr.zalritia.core.process.retourArticle.GetVentesSources;
import fr.zalritia.core.process.retourArticle.RetourUtils;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DocSoldeProcess {


	/**
	 * Steps in the order they run. start() removes each one as it executes it, so an instance runs
	 * its series once. The order matters: article effects come last and first check that nothing
	 * is left to pay.
	 */
	private List<ThreadSoldeProcess> process = new ArrayList<>();
	private IDocSoldeProcess listener;
	private LMDocument document;

	/**
	 * Private, so the static start is the only way in, and building and launching always happen
	 * together.
	 */
	private DocSoldeProcess(LMDocument document, IDocSoldeProcess listener) {
		this.document = document;
		this.listener = listener;

		process.add(new BurnAvoirsProcess());
		process.add(new ControleRetourProcess());
		process.add(new SoldePorteMonnaieProcess());
		process.add(new ArticleEffetProcess());
	}

	public static void start(LMDocument document, IDocSoldeProcess listener) {
		new DocSoldeProcess(document, listener).start();
	}

	/**
	 * Each doExecute waits for its step to finish, so the loop must not run on the main thread.
	 * Results reach the listener only through end() and cancel(), which post to the main looper.
	 */
	private void start() {
		Utils.ThreadUtils.createAndStart(getClass(), "start", new Runnable() {
			@Override
			public void run() {
				while (!process.isEmpty()) {
					ThreadSoldeProcess threadSoldeProcess = process.remove(0);
					// When a step fails, the remaining steps are dropped and onEnd is never sent.
					if (!threadSoldeProcess.doExecute()) {
						cancel();
						return;
					}
				}
				end();
			}
		});
	}

	/**
	 * Posting through a main-looper Handler lets listener code touch the UI even though the loop
	 * runs on the worker thread.
	 */
	private void end() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onEnd();
			}
		});
	}

	private void cancel() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/**
	 * Callbacks for the settlement UI. Only message and getActivity have to be implemented; the
	 * rest have defaults that do nothing.
	 */
	public interface IDocSoldeProcess {
		default void onCancel() {
		}

		default void onWait(String message) {
		}


		default void onEnd() {
		}


		/**
		 * By default the cancel path is taken at once, with no user choice. What cancel does
		 * depends on the step that raised the error.
		 */
		default void onError(String titre, String message, String btnPositiveText, IOnErrorArticleEffet onErrorArticleEffet) {
			onErrorArticleEffet.cancel();
		}

		void message(String titre, String message, Runnable onInfoLusCallback);

		Activity getActivity();

		/**
		 * action is the retry hook and does nothing by default. Each step supplies its own cancel.
		 */
		interface IOnErrorArticleEffet {
			default void action() {
			}

			boolean cancel();

			default boolean retryOnClose() {
				return true;
			}
		}
	}

	/**
	 * Action à faire sur le document avant de faire le solde
	 */
	private abstract static class ThreadSoldeProcess {

		/**
		 * Set inside the locked callback just before doRun. Every path through a doRun must reach
		 * end(), or doExecute never returns and the worker thread stays blocked.
		 */
		private LockableObject lockableTask;

		public final boolean doExecute() {
			// Blocks until end(boolean) releases the lock with the step result
			return (Boolean) LockableObject.start(new LockableObject.ILocked() {
				@Override
				public void run(LockableObject object) {
					lockableTask = object;
					doRun();
				}
			});
		}

		protected abstract void doRun();

		protected final void end(boolean success) {
			this.lockableTask.release(success);
		}
	}

	/**
	 * Solding of avoirs used
	 */
	private class BurnAvoirsProcess extends ThreadSoldeProcess {

		/**
		 * Rebuilt on every run, so entries from an earlier run are not kept.
		 */
		private List<ReglementAvoir.AvoirUse> avoirs = new ArrayList<>();

		@Override
		public void doRun() {
			Reglements reglements = document.getReglements();
			avoirs = new ArrayList<>();
			for (Reglement reglement : reglements.getList()) {
				// Only AvoirUse payments are collected; any other kind of payment is left to the
				// later steps.
				if (reglement instanceof ReglementAvoir.AvoirUse) {
					avoirs.add(((ReglementAvoir.AvoirUse) reglement));
				}
			}
			// The step succeeds as soon as burning finishes, and the result list is not inspected.
			// Degraded mode is accepted by answering true to the callback.
			LMBClientAvoir.burnAvoirsClient(document, avoirs, new LMBClientAvoir.AvoirsUseResult() {
				@Override
				public void onFinished(List<LMBClientAvoir.ResultAvoirUse> result) {
					end(true);
				}

				@Override
				public void onModeDegrade(LMBClientAvoir faulty, fr.zalritia.core.utils.Utils.BooleanListener degradeCallback) {
					degradeCallback.run(true);
				}
			});

		}
	}


	/**
	 * Solding of creditAccount used
	 */
	private class SoldePorteMonnaieProcess extends ThreadSoldeProcess {

		/**
		 * Queue of debits still to make. burnReglements takes them off one at a time.
		 */
		private List<ReglementCompteClient> porteMonnaieDebits = new ArrayList<>();

		@Override
		protected void doRun() {
			Reglements mReglements = document.getReglements();
			porteMonnaieDebits = new ArrayList<>();
			for (Reglement reglement : mReglements.getList()) {
				// Only strictly positive account payments are debited. An amount of 0 or -10 is
				// skipped.
				if (reglement instanceof ReglementCompteClient && reglement.getAmount().compareTo(BigDecimal.ZERO) > 0) {
					porteMonnaieDebits.add(((ReglementCompteClient) reglement));
				}
			}
			burnReglements();
		}

		/**
		 * Each successful transaction calls back into this method, so debits run strictly one
		 * after another. An empty queue clears the wait message and ends the step with success.
		 */
		private void burnReglements() {
			if (porteMonnaieDebits.isEmpty()) {
				listener.onWait(null);
				end(true);
				return;
			} else {
				burnReglement(porteMonnaieDebits.remove(0));
			}
		}

		/**
		 * For example, with debits of 5 and 3, the 5 is sent first. Its onSuccess takes the 3,
		 * that success finds the queue empty, and the step ends true.
		 */
		private void burnReglement(ReglementCompteClient reglement) {
			listener.onWait(CommonsCore.getResourceString(listener.getActivity(), R.string.debit_porte_monnaie, LMBPriceDisplay.getDisplayablePrice(reglement.getAmount(), true)));
			ReglementCompteClient.transaction(document, reglement.getLmUuid(), document.getClientUuidLm(), true, reglement.getAmount(), new ReglementCompteClient.TransactionListener() {
				@Override
				public void onSuccess() {
					burnReglements();
				}

				@Override
				public void onError(ReglementCompteClient.Error errorCode) {
					String titre = CommonsCore.getResourceString(listener.getActivity(), R.string.alert);
					// Retry sends the same payment again; it is not put back in the queue because
					// it was already removed. Cancel removes the payment from the document, saves
					// the document and fails the step, which stops the whole settlement.
					listener.onError(titre, errorCode.getLibelle(listener.getActivity()), CommonsCore.getResourceString(listener.getActivity(), R.string.retry), new IDocSoldeProcess.IOnErrorArticleEffet() {
						@Override
						public void action() {
							burnReglement(reglement);
						}

						@Override
						public boolean cancel() {
							document.getReglements().removeReglement(reglement);
							document.save();
							listener.onWait(null);
							end(false);
							return true;
						}
					});
				}
			});
		}
	}

	/**
	 * Article Effet triggering
	 */
	private class ArticleEffetProcess extends ThreadSoldeProcess {

		@Override
		public void doRun() {
			// Article effects run only when the amount to pay is exactly zero. With 0.01 or -0.01
			// still due, the step succeeds without triggering anything.
			if (document.getToPayValue().compareTo(BigDecimal.ZERO) != 0) {
				end(true);
				return;
			}
			// A document that is being cancelled or is already cancelled also skips the effects
			// and still counts as a success.
			if (!document.isCancelling() && !document.isCancelled()) {
				declencher();
			} else {
				end(true);
			}
		}

		private void declencher() {
			ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();
			// RemboursementPorteMonnaie is pushed onto the shared singleton before the run starts
			// for this document.
			articleEffetProcess.pushArticleEffet(new RemboursementPorteMonnaie());
			articleEffetProcess.startForDocument(listener.getActivity(), LMBArticleEffetAssocie.Declenchement.vente_solde, document,
					new ArticleEffetProcessNew.Callback() {
						@Override
						public void onFinishedProcessus(Boolean success, LMDocument document, BigDecimal rest, LMBArticle outArticle) {
							Log_Dev.general.i(ArticleEffetProcess.class, "start.ArticleEffetProcessNew", "success : " + success);
							if (success) {
								// After the shared process succeeds, the document's own
								// vente_solde effects are triggered. In this branch the step ends
								// only from this listener's onEnd.
								document.declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement.vente_solde, new ArticlesEffetsProcess.ListenerArticlesEffets() {
									@Override
									public void onEffectFailed(String message, ArticlesEffetsProcess.ArticleEffetFailed effetListener) {
										IDocSoldeProcess.IOnErrorArticleEffet onErrorArticleEffet = new IDocSoldeProcess.IOnErrorArticleEffet() {
											@Override
											public void action() {
												effetListener.retry();
											}

											// This path does not call end() itself. The step still
											// finishes only when onEnd of this listener runs.
											@Override
											public boolean cancel() {
												effetListener.cancel();
												return false;
											}
										};
										listener.onError("", message, CommonsCore.getResourceString(listener.getActivity(), R.string.retry), onErrorArticleEffet);
									}

									@Override
									public void onStartDeclencher(String articleLabel) {
										listener.onWait(articleLabel);
									}

									@Override
									public void onEnd(ArticlesEffetsProcess.ResultArticleEffets result) {
										listener.onWait(null);
										List<ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess> successList = result.getSuccessList();
										if (!successList.isEmpty()) {
											// Success messages are joined with no separator.
											// end(true) is delayed until the user has read them
											// and the callback runs.
											String messages = "";
											for (ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess : successList) {
												messages += resultSuccess.getMessage(getActivity());
											}
											listener.message(CommonsCore.getResourceString(getActivity(), R.string.success),
													messages,
													new Runnable() {
														@Override
														public void run() {
															end(true);
														}
													});
										} else {
											end(true);
										}
									}

									@Override
									public Activity getActivity() {
										return listener.getActivity();
									}
								});
							} else {
								String titre = CommonsCore.getResourceString(listener.getActivity(), R.string.alert);
								String message = CommonsCore.getResourceString(listener.getActivity(), R.string.error_occur);
								// No retry text is given. The only handler is cancel, which fails
								// the step and stops the series.
								listener.onError(titre, message, null, new IDocSoldeProcess.IOnErrorArticleEffet() {
									@Override
									public boolean cancel() {
										listener.onWait(null);
										end(false);
										return true;
									}
								});
							}

						}
					});
		}
	}

	/**
	 * Control about retour article
	 */

	private class ControleRetourProcess extends ThreadSoldeProcess {

		@Override
		protected void doRun() {
			Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - DEBUT");
			// Only a return sale (an LMBVente with isRetour) that is not being cancelled is
			// checked. Every other document passes at once.
			if (!(document instanceof LMBVente)) {
				end(true);
				Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document n'est pas une vente");
				return;
			}
			LMBVente vente = ((LMBVente) document);

			if (!vente.isRetour()) {
				end(true);
				Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document n'est pas un retour");
				return;
			}

			if (vente.isCancelling() || vente.isCancelled()) {
				end(true);
				Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document est en cours d'annulation");
				//La vente est en cours d'annulation, pas besoin de faire de controles
				return;
			}

			String infoValidate = CommonsCore.getResourceString(listener.getActivity(), R.string.doc_solde_process_validate_return);
			listener.onWait(infoValidate);
			// The source sales are fetched once and used both for the already-returned check and
			// for the external controls. The external controls run only if no line was already
			// returned.
			List<LMBVente> LMBVenteSources = GetVentesSources.start(vente);
			CheckLinesAlreadyReturned res = CheckLinesAlreadyReturned.start(vente, LMBVenteSources);
			// The error shown offers only the cancel path, which fails the step.
			if (!res.isSuccess()) {
				listener.onError(
						CommonsCore.getResourceString(listener.getActivity(), R.string.alert),
						res.getMessage(listener.getActivity()),
						null, new IDocSoldeProcess.IOnErrorArticleEffet() {
							@Override
							public boolean cancel() {
								listener.onWait(null);
								end(false);
								Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document contient des lignes déjà retournées");
								return true;
							}
						}
				);
				return;
			} else {
				List<ControleExterne.ResultControleExterne> resultControles = RetourUtils.getControlesExternesFailed(document,
						LMBVenteSources,
						new ControleExterne.IControlProgress() {
							@Override
							public void onProgress(String labelAction) {
								listener.onWait(labelAction);
							}
						});
				if (!resultControles.isEmpty()) {
					String messages = "";
					for (ControleExterne.ResultControleExterne result : resultControles) {
						// Each failed control becomes one line of the message. Two failures A and
						// B give "- A<br/>- B<br/>".
						messages += "- " + result.getMessage() + "<br/>";
					}
					listener.onError(
							CommonsCore.getResourceString(listener.getActivity(), R.string.alert),
							messages,
							null, new IDocSoldeProcess.IOnErrorArticleEffet() {
								@Override
								public boolean cancel() {
									listener.onWait(null);
									end(false);
									Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, echec du controle de détaxe sur le document");
									return true;
								}
							}
					);
				} else {
					listener.onWait(null);
					end(true);
					Log_Dev.retourArticle.i(ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document peut être annulé");
					return;
				}
			}
		}

	}

	/**
	 * Declared here but not used anywhere in this class.
	 */
	public interface UIDocSoldeProcess {
		void onEnd(boolean stays);

		void onCancel();

		void refresh();
	}

}
