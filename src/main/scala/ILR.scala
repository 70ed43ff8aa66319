/*
 * Scores text documents by an ILR rating, either as a regressor or as a classifier, where the
 * rating is read from the first line of each .txt file. Each document goes through a chain of text
 * normalizers and a splitter, becomes n-gram counts that are log-normalized against a background
 * model learned from training data, and is joined with z-normalized length features. run either
 * loads a saved model or trains one, from a training directory or from a per-label split of one
 * directory. It writes the parameters in a fixed order, reloads them through getClassifier (which
 * must read them in the same order), and then scores any test documents.
 */
import Utils._
import java.io._
import mira._
import mira.classifier._

object ILR extends InternalPipeRunner[Unit] with TrainerTemplate with ClassifierFactory[Seq[String]] {
  var ngOrder = 1
  var minCount = 2
  var prune = 0f
  var cutoff = 1e10f
  /**
   * When true, training is run with regression and test results are scored as regression rather
   * than classification.
   */
  var regress = true

  config += ("Front End" -> Params(
    ("ngram-order", new Arg(ngOrder _, ngOrder_= _, "N-gram order for feature extraction")),
    ("bkg-min-count", new Arg(minCount _, minCount_= _, "Minimum count for background models")),
    ("bkg-prune", new Arg(prune _, prune_= _, "Prune features with p < this value from the background model")),
    ("norm-cutoff", new Arg(cutoff _, cutoff_= _, "After normalization, force normalized feature to be min(norm-cutoff, feature-value)"))))
  config.sections("Training")("regress") = new Arg(regress _, regress_= _, "Regress models")

  /**
   * Drops the label so the feature stages see only the document lines.
   */
  val skipLabels = (_:(Seq[String], Symbol))._1

  /**
   * Matches ratings such as "2+", capturing the digits; ILRFrac matches "2" or "2.5".
   */
  val ILRPlus = """^(\d+)\+$""".r
  val ILRFrac = """^\d+(\.\d*)?$""".r
  val Abbr = """^([A-Za-z]|\d+)\.$""".r
  val SEPunctWord = """^(\p{P}+)(([^\p{P}]|[\p{Pc}])+?)(\p{P}+)$""".r
  val EndPunctWord = """^(([^\p{P}]|[\p{Pc}])+?)(\p{P}+)$""".r
  val StartPunctWord = """^(\p{P}+)(([^\p{P}]|[\p{Pc}])+)$""".r

  // Splits on whitespace and hyphens, then separates leading/trailing punctuation from words
  val ilrSplit = (s:String) => s.split("(\\s|\\p{Zs}|-)+").flatMap {
    // Case order matters here: Abbr is tried before EndPunctWord, so "3." or "a." stays one token
    // instead of splitting off the period. SEPunctWord turns "(word)," into "(", "word", "),".
    case Abbr(w) => Array(w+".")
    case SEPunctWord(p1,w,_,p2) => Array(p1, w, p2)
    case EndPunctWord(w,_,p) => Array(w, p)
    case StartPunctWord(p, w, _) => Array(p, w)
    case s => Array(s)
  }

  // Text normalization and tokenization pipeline
  lazy val tokenizer = liftC(text.cleanSpace()) * liftC(text.normalizeURLs()) *
    liftC(text.normalizeCurrency()) * liftC(text.normalizeDate()) * liftC(text.normalizeNumbers()) * liftC(text.normalizeAbbrs) *
    liftC(text.normalizePunct) * liftC(text.decontract()) * liftC(text.lowerCase) * liftC(ilrSplit)

  def ilrTokens(order:Int) = liftC(text.tokensFromLines(tokenizer.on1)) * liftC(text.ngrams2(order = order))

  def tokens2vectors(bkgmodel:FV, dict:collection.mutable.Map[Symbol,Int], cutoff:Float, unk:Boolean = false) = liftC(text.countTokens2 _) *
    liftC(counts2fv(dict,unk)) *
    liftC(lognorm(bkgmodel, cutoff))

  val ilrLengths = (sents:Seq[String]) => {
    // slen and wc both count tokens. The result is [mean tokens per line, total tokens, mean
    // characters per token]; for two lines of 3 and 5 tokens with 32 characters it is [4.0, 8.0,
    // 4.0].
    var (slen, wc, cc) = (0,0,0)
    for (s <- sents) {
      val words = tokenizer.on1(s)
      for (w <- words) { wc += 1; cc += w.length }
      slen += words.length
    }
    val ret = Array[Double](slen.toDouble / sents.length, wc.toDouble, cc.toDouble / wc)
    new FV(0 until ret.length zip ret)
  }

  val program = "ilr-test"

  def normalizeLengths(mean:FV, std:FV) = znorm(mean,std)

  /**
   * Rebuilds the same word and length pipelines used in training from saved parameters. vocabSize
   * is the index length, matching the vdims used when the model was trained.
   */
  def ilrExtractor(bkgmodel:FV, dict:collection.mutable.Map[Symbol,Int], mean:FV, std:FV, order:Int, cutoff:Float, vocabSize:Int) = {
    val wordFeatures = ilrTokens(order) * tokens2vectors(bkgmodel, dict, cutoff)
    val lenFeatures = liftC(ilrLengths) * liftC(znorm(mean, std))
    val merger = mergeVectors(vocabSize)
    (doc:Seq[String]) => merger(wordFeatures.on1(doc), lenFeatures.on1(doc))
  }

  /**
   * Maps "2.5" to 2.5 and "3+" to 3.5. Any other text gives -1, which readDOMINO treats as a
   * missing rating.
   */
  def toILR(ilr:String) = ilr match {
    case ILRFrac(_) => ilr.toFloat
    case ILRPlus(r) => 0.5f + r.toFloat
    case _ => -1f
  }

  /**
   * This method assumes that each file has the ILR on the first line
   */
  def readDOMINO(f:String) = {
    var ilr = -1f
    val body = collection.mutable.ArrayBuffer[String]()
    for ((line,idx) <- new FileLines(f).map(_.trim).zipWithIndex) idx match {
      case 0 => ilr = toILR(line)
      case _ if line.matches("^.+$") =>
          body ++= line.split("""(\s*&lt;br&gt;\s*|\s*(<br>|<p>)\s*)+""")
      case _ => ()
    }

    // A missing rating becomes unkToken, which labelledFileInput uses to drop the file.
    if (ilr == -1f) {
      log("WARN", "file %s has no ILR rating!", f)
      (body.toSeq, unkToken)
    } else (body.toSeq, Symbol(ilr.toString))
  }

  def labelledFileInput(dir:String) = {
    // Only files whose path ends in .txt are read, and unrated files are excluded.
    s2f(dir).listFiles.view.filter {_.getAbsolutePath.matches("""^.*\.txt$""")}.flatMap { f =>
      val (doc,ilr) = readDOMINO(f.getAbsolutePath)
      if (ilr != unkToken) Some(doc -> ilr) else None
    }
  }

  def getClassifier(fn:String) = {
    assert(s2f(fn).existe, "Can't find ILR model file: "+fn)

    // Fields are read in exactly the order run writes them.
    withObjectInput(fn) { in =>
      val order = in.readObject.asInstanceOf[Int]
      val cutoff = in.readObject.asInstanceOf[Float]
      val dict = in.readObject.asInstanceOf[collection.mutable.Map[Symbol,Int]]
      val index = in.readObject.asInstanceOf[Array[Symbol]]
      val mean = FV.obj(in)
      val std = FV.obj(in)
      val bkg = FV.obj(in)
      val lm = in.readObject.asInstanceOf[LinearModel]

      new Classifier[Seq[String]] {
        val fExtractor = ilrExtractor(bkg, dict, mean, std, order, cutoff, index.length)
        def classify(input:Seq[String]) = lm.csortScores(fExtractor(input))
        // Takes the score of the first entry in the list returned by csortScores.
        def regress(input:Seq[String]):Double = classify(input)(0)._1
      }
    }
  }

  def run(args:Array[String]) = {
    // At least one of a full directory, a training set or a model file must be given.
    assert(all != "" || trainSet != "" || modelfn != "")

    // Documents are grouped by label before splitting, so the split is applied within each label
    // group.
    val (trainSplit, testSplit) = if (all != "") {
      // Perform the train/test split on a per-class basis
      val set = collection.mutable.HashMap[Symbol,collection.mutable.ArrayBuffer[(Seq[String],Symbol)]]()
      for ((text,lbl) <- labelledFileInput(all)) {
        if (!(set isDefinedAt lbl)) set(lbl) = collection.mutable.ArrayBuffer[(Seq[String],Symbol)]()
        set(lbl) += (text -> lbl)
      }
      datasetBreakdown(set)
      splitLabelledData(set, split)
    } else (null,null)

    // Train or load a model
    val trainer = modelTrainer
    // A saved model is loaded only when there is neither a training-set path that exists nor a
    // split; otherwise training runs.
    val classifier = if (!s2f(trainSet).existe && trainSplit == null) getClassifier(modelfn) else {
      log("INFO", "Starting training...")

      // Determine the dictionary and background model from the training data
      val trainDocs = if (s2f(trainSet).existe) labelledFileInput(trainSet) else trainSplit
      val labels = trainDocs.map(_._2).toList
      val wordFeatures = trainDocs |>: (liftC(skipLabels) * ilrTokens(ngOrder))
      val lenFeatures = trainDocs |>: (liftC(skipLabels) * liftC(ilrLengths))
      // From the training n-grams, bkgS builds the dictionary, the feature index and the
      // background model, using minCount and prune.
      val (bkgStats,x) = wordFeatures =+>: bkgS(minCount, prune, false, log)
      val (dict, index, bkgmodel) = bkgStats
      val (lenStats,y) = lenFeatures =+>: zbkg(log)
      val (lenmean,lenstd) = lenStats

      // Generate training vectors from the word and length features
      val wordVectors = (wordFeatures |>: tokens2vectors(bkgmodel, dict, cutoff)).toList
      val lenVectors = lenFeatures |>: liftC(normalizeLengths(lenmean, lenstd))
      // Word and length vectors are zipped in document order, which keeps them aligned with the
      // labels taken earlier.
      val vectors = ((wordVectors zip lenVectors) |>: liftC(mergeVectors(index.length))).toSeq
      val vdims = index.length+lenmean.data.length
      log("INFO", "There are %d vectors in training", vectors.length)
      log("INFO", "There are %d dimensions in the feature space", vdims)

      // Perform the training
      val (model,v) = (vectors zip labels) =+>: train(vdims, trainer, average, iter, regress, log)
      log("INFO", "Training complete.")

      // Write out the model
      val outfn = if (modelfn != "") modelfn
        else {
          // With no modelfn, the model goes to a temporary file that is deleted at JVM exit.
          val tf = File.createTempFile("tmp","mod")
          tf.deleteOnExit
          tf.getAbsolutePath
        }

      withObjectOutput(outfn) { out =>
        out.writeObject(ngOrder)
        out.writeObject(cutoff)
        out.writeObject(dict)
        out.writeObject(index)
        lenmean.writeObj(out)
        lenstd.writeObj(out)
        bkgmodel.writeObj(out)
        model.save(out)
      }

      // Load the saved model
      getClassifier(outfn)
    }

    // Testing runs when a test-set path exists or when the split produced test data.
    if (s2f(testSet).existe || testSplit != null) {
      val testDocs = if (s2f(testSet).existe) labelledFileInput(testSet) else testSplit
      val labels = testDocs.map(_._2).toList
      val scores = testDocs.map{d => classifier.classify(d._1)}
      log("INFO", "# of trials: "+labels.length)
      val (accuracy, confmat) = if (regress) {
        scoreRegression(scores.zip(labels))
      } else scoreClassification(scores.zip(labels))
      log("INFO", "accuracy / regression MSE = %f", accuracy)
      for (c <- confmat) log("INFO", c)

      if (scorefn != "") {
        withPrint(scorefn) { f =>
          for ((doc,tuples) <- testDocs.toList.zip(scores)) {
            // Each line gives the gold label, the document, then every label -> score pair.
            f.println("%s %s ::: %s" % (doc._2.name, doc._1,
              tuples.map{case (s,l) => l.name+" -> "+s}.mkString(" ")))
          }
        }
      }
    }
  }
}
